package com.urbanairship.push.helium;

/**
 * Exception for a Helium frame or reply that cannot be used
 *
 */
@SuppressWarnings("serial")
public class ProtocolException extends HeliumException {
    public ProtocolException(Object source, String message) {
        super(source.getClass().getSimpleName() + ": " + message);
    }
}
