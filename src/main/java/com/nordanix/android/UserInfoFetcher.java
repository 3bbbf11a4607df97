/*
 * Runnable that passes a signed-in user's uid and name to native code, then reports to the
 * callback. It calls a(true) after all three native calls succeed, or a(false) if any step throws.
 */
package com.nordanix.android;

class UserInfoFetcher implements Runnable {

    final SignInCallback callback;
    final String name;
    final String uid;

    UserInfoFetcher(SignInCallback callback, String name, String uid) {
        this.callback = callback;
        this.name = name;
        this.uid = uid;
    }

    @Override
    public void run() {
        try {
            // The name becomes a NUL-terminated char array, wrapped as the single entry that
            // javaToNativeFacebook expects.
            char[][] str = new char[][] { GluUtil.stringToCharsNul(name) };
            DebugLog.logWarning("uid = " + uid + ", name = " + name);
            GluJNI.sendFacebookEvent(6, 0, GluUtil.stringToBytes(uid));
            GluJNI.javaToNativeFacebook(8, 0, null, str);
            GluJNI.sendFacebookEvent(4, 1, (byte[]) null);
            callback.a(true);
        } catch (Exception e) {
            DebugLog.logException("Exception while getting info", e);
            callback.a(false);
        }
    }
}
