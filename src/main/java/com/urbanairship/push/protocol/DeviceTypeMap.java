package com.urbanairship.push.protocol;

final class DeviceTypeMap implements com.google.a.k {
    }
