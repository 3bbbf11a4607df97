package com.nordanix.android;

public final class IntFlagPair {
    public int count = 0;
    public boolean flag = false;
    
    /**
     * @param count Initial count value
     * @param flag Initial flag value
     */
    public IntFlagPair(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }
}
