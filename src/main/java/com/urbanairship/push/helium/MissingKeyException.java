package com.urbanairship.push.helium;

/**
 * Exception for a Helium frame that arrives while there is no session key to decrypt it
 *
 */
@SuppressWarnings("serial")
public class MissingKeyException extends HeliumException {
    public MissingKeyException(Object source, String message) {
        super(source.getClass().getSimpleName() + ": " + message);
    }
}
