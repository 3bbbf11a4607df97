package com.urbanairship.push.helium;

/**
 * Exception for a registration that the Helium servers refused for every package
 *
 */
@SuppressWarnings("serial")
public class PackageMismatchException extends ProtocolException {
    public PackageMismatchException(Object source, String message) {
        super(source, message);
    }
}
