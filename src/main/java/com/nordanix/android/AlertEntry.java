/*
 * Pairs a message string with an integer duration, which default to null and zero.
 */
package com.nordanix.android;

class AlertEntry {
    String message = null;
    int duration = 0;
}
