/*
 * Exposes MessageType.forNumber through the library's enum lookup interface; unknown numbers give
 * null.
 */
package com.urbanairship.push.protocol;

final class MessageTypeMap implements com.google.protobuf.Internal.EnumLiteMap<MessageType> {
        public MessageType findValueByNumber(int number) {
            return MessageType.forNumber(number);
        }
    }
