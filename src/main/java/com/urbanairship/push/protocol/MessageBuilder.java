package com.urbanairship.push.protocol;

public final class MessageBuilder extends com.google.a.d {
        private MessageBuilder() {}
        
        private Message message;
        
        static MessageBuilder create() {
            MessageBuilder builder = new MessageBuilder();
            builder.message = new Message();
            return builder;
        }
        
        final Message buildParsed()
                throws com.google.a.p {
            if (!isInitialized()) {
                throw a((com.google.a.g) message)
                .a();
            }
            return buildPartial();
        }
        
        @Override
        public MessageBuilder clone() {
            return create().mergeFrom(message);
        }
        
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
        public MessageBuilder c(
                                        com.google.a.c input,
                                        com.google.a.q extensionRegistry) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!a(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        MessageType value = MessageType.forNumber(input.f());
                        if (value != null) {
                            setType(value);
                        }
                        break;
                    }
                    case 18: {
                        setPayload(input.e());
                        break;
                    }
                    case 26: {
                        setTag(input.d());
                        break;
                    }
                }
            }
        }
        
        
        public MessageBuilder setType(MessageType value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasType = true;
            message.type = value;
            return this;
        }
        
        public MessageBuilder setPayload(com.google.a.h value) {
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
            if (message != null && !isInitialized()) {
                throw a((com.google.a.g) message);
            }
            return buildPartial();
        }
        
        public Message buildPartial() {
            if (message == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            Message returnMe = message;
            message = null;
            return returnMe;
        }
    }
