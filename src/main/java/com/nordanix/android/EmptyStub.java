/*
 * Declares an empty package-private class with no members.
 */
package com.nordanix.android;

class EmptyStub {}
