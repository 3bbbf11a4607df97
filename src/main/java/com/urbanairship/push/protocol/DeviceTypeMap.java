/*
 * Exposes DeviceType.forNumber through the library's enum lookup interface; unknown numbers give
 * null.
 */
package com.urbanairship.push.protocol;

final class DeviceTypeMap implements com.google.protobuf.Internal.EnumLiteMap<DeviceType> {
        public DeviceType findValueByNumber(int number) {
            return DeviceType.forNumber(number);
        }
    }
