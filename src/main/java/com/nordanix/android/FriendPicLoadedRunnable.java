/*
 * After logging that friend picture loading is done, sends native code event 11 with a zero
 * argument and no data.
 */
package com.nordanix.android;

class FriendPicLoadedRunnable implements Runnable
{
    final FacebookBridge owner;

    FriendPicLoadedRunnable(FacebookBridge facebookBridge)
    {
        this.owner = facebookBridge;
    }

    public void run()
    {
        DebugLog.logWarning("facebook: Load Friends pic done");
        GluJNI.sendFacebookEvent(11, 0, (byte[]) null);
    }
}
