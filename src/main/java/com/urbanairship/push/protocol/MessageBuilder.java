/*
 * Assembles a Message by setting fields on one owned instance, then hands that instance over on
 * build. Fields come from the setters, from mergeFrom of another Message, where each set field
 * overwrites this one, or from mergeFrom of a coded stream. build and buildParsed require type and
 * payload to be set. buildPartial returns the message without that check and nulls the builder's
 * reference, after which clear and buildPartial throw IllegalStateException.
 */
package com.urbanairship.push.protocol;

public final class MessageBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Message, MessageBuilder> {
        private MessageBuilder() {}
        
        /**
         * Null once buildPartial has run.
         */
        private Message message;
        
        static MessageBuilder create() {
            MessageBuilder builder = new MessageBuilder();
            builder.message = new Message();
            return builder;
        }
        
        protected Message internalGetResult() {
            return message;
        }
        
        public MessageBuilder clear() {
            if (message == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            message = new Message();
            return this;
        }
        
        public Message getDefaultInstanceForType() {
            return Message.getDefaultInstance();
        }
        
        /**
         * Used by parseFrom, so a missing type or payload is reported as
         * InvalidProtocolBufferException.
         */
        final Message buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(message)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        @Override
        public MessageBuilder clone() {
            // Copies only the fields whose has flag is set into a fresh builder.
            return create().mergeFrom(message);
        }
        
        /**
         * Each set field replaces the current value, while unset fields in other leave this
         * builder's values alone.
         */
        public MessageBuilder mergeFrom(Message other) {
            if (other != Message.getDefaultInstance()) {
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasPayload()) {
                    setPayload(other.getPayload());
                }
                if (other.hasTag()) {
                    setTag(other.getTag());
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public MessageBuilder mergeFrom(
                                        com.google.protobuf.CodedInputStream input,
                                        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // Tag 8 is field 1 as a varint ((1 << 3) | 0), and tags 18 and 26 are fields 2 and
                // 3 as length-delimited values. Tag 0 ends the input. A field seen twice keeps its
                // last value.
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Unrecognized fields go to parseUnknownField, and a false result ends
                        // this message.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // A number that forNumber does not know, such as 7, is dropped and hasType
                        // stays as it was. If no type was set, buildParsed then fails.
                        MessageType value = MessageType.forNumber(input.readEnum());
                        if (value != null) {
                            setType(value);
                        }
                        break;
                    }
                    case 18: {
                        setPayload(input.readBytes());
                        break;
                    }
                    case 26: {
                        setTag(input.readString());
                        break;
                    }
                }
            }
        }
        
        
        /**
         * Every setter rejects null and raises the field's has flag, which controls both
         * serialization and isInitialized.
         */
        public MessageBuilder setType(MessageType value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasType = true;
            message.type = value;
            return this;
        }
        
        public MessageBuilder setPayload(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasPayload = true;
            message.payload = value;
            return this;
        }
        
        public MessageBuilder setTag(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasTag = true;
            message.tag = value;
            return this;
        }
        
        public boolean isInitialized() {
            return message.isInitialized();
        }
        
        public Message build() {
            // With a null message the check is skipped, so buildPartial reports the spent builder.
            if (message != null && !isInitialized()) {
                throw newUninitializedMessageException(message);
            }
            return buildPartial();
        }
        
        public Message buildPartial() {
            if (message == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            // Only scalar fields exist here, so no list needs freezing before handover.
            Message returnMe = message;
            message = null;
            return returnMe;
        }
    }
