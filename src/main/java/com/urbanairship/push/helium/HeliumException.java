/*
 * Checked exception whose single constructor only stores the given message text.
 */
package com.urbanairship.push.helium;

/**
 * Exception for Helium errors
 *
 */
@SuppressWarnings("serial")
public class HeliumException extends Exception {
    public HeliumException(String message) {
        super(message);
    }
}
