package com.urbanairship.push.helium;

/**
 * The state of one Helium session: the key BoxOffice handed out for it and
 * whether the servers have accepted its registration.
 */
public class PushSession {

    private String key = null;
    private boolean registered = false;

    /**
     * @return the session key (Base64 text), or null if BoxOffice gave none
     */
    public synchronized String getKey() {
        return key;
    }

    /**
     * Starts a new session with the key from a BoxOffice lookup.
     */
    public synchronized void setKey(String key) {
        this.key = key;
        registered = false;
    }

    /**
     * Called once the servers have answered the registration.
     */
    public synchronized void onRegistered() {
        registered = true;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }
}
