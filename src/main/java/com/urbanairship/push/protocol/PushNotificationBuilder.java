package com.urbanairship.push.protocol;

import java.util.ArrayList;
import java.util.Collections;

public final class PushNotificationBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<PushNotification, PushNotificationBuilder> {
        private PushNotificationBuilder() {}
        
        private PushNotification notification;
        
        static PushNotificationBuilder create() {
            PushNotificationBuilder builder = new PushNotificationBuilder();
            builder.notification = new PushNotification();
            return builder;
        }
        
        protected PushNotification internalGetResult() {
            return notification;
        }
        
        public PushNotificationBuilder clear() {
            if (notification == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            notification = new PushNotification();
            return this;
        }
        
        public PushNotification getDefaultInstanceForType() {
            return PushNotification.getDefaultInstance();
        }
        
        final PushNotification buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(notification)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        @Override
        public PushNotificationBuilder clone() {
            return create().mergeFrom(notification);
        }
        
        public PushNotificationBuilder mergeFrom(PushNotification other) {
            if (other != PushNotification.getDefaultInstance()) {
                if (other.hasName()) {
                    setName(other.getName());
                }
                if (other.hasTitle()) {
                    setTitle(other.getTitle());
                }
                if (other.hasBody()) {
                    setBody(other.getBody());
                }
                if (other.hasSound()) {
                    setSound(other.getSound());
                }
                if (!other.items.isEmpty()) {
                    if (notification.items.isEmpty()) {
                        notification.items =
                        new ArrayList<Channel>();
                    }
                    notification.items.addAll(other.items);
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public PushNotificationBuilder mergeFrom(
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
                        setTitle(input.readString());
                        break;
                    }
                    case 26: {
                        setBody(input.readString());
                        break;
                    }
                    case 34: {
                        setSound(input.readString());
                        break;
                    }
                    case 42: {
                        ChannelBuilder subBuilder =
                        Channel.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        addItem(subBuilder.buildPartial());
                        break;
                    }
                }
            }
        }
        
        public PushNotificationBuilder setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasName = true;
            notification.name = value;
            return this;
        }
        
        public PushNotificationBuilder setTitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasTitle = true;
            notification.title = value;
            return this;
        }
        
        public PushNotificationBuilder setBody(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasBody = true;
            notification.body = value;
            return this;
        }
        
        public PushNotificationBuilder setSound(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasSound = true;
            notification.sound = value;
            return this;
        }
        
        public PushNotificationBuilder addItem(
                                               Channel value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (notification.items.isEmpty()) {
                notification.items =
                new ArrayList<Channel>();
            }
            notification.items.add(value);
            return this;
        }
        
        public boolean isInitialized() {
            return notification.isInitialized();
        }
        
        public PushNotification build() {
            if (notification != null && !isInitialized()) {
                throw newUninitializedMessageException(notification);
            }
            return buildPartial();
        }
        
        public PushNotification buildPartial() {
            if (notification == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            if (notification.items != Collections.EMPTY_LIST) {
                notification.items =
                Collections.unmodifiableList(notification.items);
            }
            PushNotification returnMe = notification;
            notification = null;
            return returnMe;
        }
    }
