package com.nordanix.android;

class AlertEntry {
    String name = null;
    int attempts = 0;
}
