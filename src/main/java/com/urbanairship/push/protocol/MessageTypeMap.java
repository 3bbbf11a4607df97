package com.urbanairship.push.protocol;

final class MessageTypeMap implements com.google.a.k {
    }
