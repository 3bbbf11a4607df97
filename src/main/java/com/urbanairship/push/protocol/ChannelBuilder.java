package com.urbanairship.push.protocol;

public final class ChannelBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Channel, ChannelBuilder> {
        private ChannelBuilder() {}
        
        private Channel channel;
        
        static ChannelBuilder create() {
            ChannelBuilder builder = new ChannelBuilder();
            builder.channel = new Channel();
            return builder;
        }
        
        protected Channel internalGetResult() {
            return channel;
        }
        
        public ChannelBuilder clear() {
            if (channel == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            channel = new Channel();
            return this;
        }
        
        public Channel getDefaultInstanceForType() {
            return Channel.getDefaultInstance();
        }
        
        @Override
        public ChannelBuilder clone() {
            return create().mergeFrom(channel);
        }
        
        public ChannelBuilder mergeFrom(Channel other) {
            if (other != Channel.getDefaultInstance()) {
                if (other.hasKey()) {
                    setKey(other.getKey());
                }
                if (other.hasValue()) {
                    setValue(other.getValue());
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public ChannelBuilder mergeFrom(
                                         com.google.protobuf.CodedInputStream input,
                                         com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setKey(input.readString());
                        break;
                    }
                    case 18: {
                        setValue(input.readString());
                        break;
                    }
                }
            }
        }
        
        public ChannelBuilder setKey(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            channel.hasKey = true;
            channel.key = value;
            return this;
        }
        
        public ChannelBuilder setValue(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            channel.hasValue = true;
            channel.value = value;
            return this;
        }
        
        public boolean isInitialized() {
            return channel.isInitialized();
        }
        
        public Channel build() {
            if (channel != null && !isInitialized()) {
                throw newUninitializedMessageException(channel);
            }
            return buildPartial();
        }
        
        public Channel buildPartial() {
            if (channel == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            Channel returnMe = channel;
            channel = null;
            return returnMe;
        }
    }
