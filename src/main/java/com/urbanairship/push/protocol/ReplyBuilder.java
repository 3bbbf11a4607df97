package com.urbanairship.push.protocol;

public final class ReplyBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Reply, ReplyBuilder> {
        private ReplyBuilder() {}
        
        private Reply reply;
        
        static ReplyBuilder create() {
            ReplyBuilder builder = new ReplyBuilder();
            builder.reply = new Reply();
            return builder;
        }
        
        final Reply buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(reply)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        protected Reply internalGetResult() {
            return reply;
        }
        
        public ReplyBuilder clear() {
            if (reply == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            reply = new Reply();
            return this;
        }
        
        public Reply getDefaultInstanceForType() {
            return Reply.getDefaultInstance();
        }
        
        @Override
        public ReplyBuilder clone() {
            return create().mergeFrom(reply);
        }
        
        public ReplyBuilder mergeFrom(Reply other) {
            if (other != Reply.getDefaultInstance()) {
                if (other.hasName()) {
                    setName(other.getName());
                }
                if (other.hasData()) {
                    setData(other.getData());
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public ReplyBuilder mergeFrom(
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
                        setName(input.readString());
                        break;
                    }
                    case 18: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        public ReplyBuilder setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            reply.hasName = true;
            reply.name = value;
            return this;
        }
        
        public ReplyBuilder setData(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            reply.hasData = true;
            reply.data = value;
            return this;
        }
        
        public boolean isInitialized() {
            return reply.isInitialized();
        }
        
        public Reply build() {
            if (reply != null && !isInitialized()) {
                throw newUninitializedMessageException(reply);
            }
            return buildPartial();
        }
        
        public Reply buildPartial() {
            if (reply == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            Reply returnMe = reply;
            reply = null;
            return returnMe;
        }
    }
