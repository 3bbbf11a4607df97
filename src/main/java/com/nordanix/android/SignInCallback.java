/*
 * Handles the two callbacks of FacebookBridge's user request. A JSON reply's id and name are
 * queued on GameSurfaceView2 as a UserInfoFetcher, and an unsuccessful finish sends event (4, 3)
 * and sets state 5.
 */
package com.nordanix.android;

import org.json.JSONObject;

class SignInCallback extends com.a.a.m
{
    final FacebookBridge owner;

    SignInCallback(FacebookBridge facebookBridge)
    {
        this.owner = facebookBridge;
    }

    public void a(JSONObject response)
    {
        if (GameSurfaceView2.instance == null) return;

        String uid  = response.optString("id");
        String name = response.optString("name");
        GameSurfaceView2.instance.queueEvent(new UserInfoFetcher(this, name, uid));
    }

    public void a(boolean success)
    {
        if(!success)
        {
            GluJNI.sendFacebookEvent(4, 3, (byte[]) null);
            FacebookBridge.state = 5;
        }

        // Cleared on success and failure alike.
        owner.userRequest = null;
    }
}
