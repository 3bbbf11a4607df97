/*
 * Declares a package-private class that has no fields or methods.
 */
package com.urbanairship.push.protocol;

class ProtocolHelpers {
}
