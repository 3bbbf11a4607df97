/*
 * Assembles a PushNotification by mutating one owned instance that has four string fields (app id,
 * message id, alert and payload) plus a repeated list of KeyValue items. Values come from the
 * setters and addItem, from mergeFrom of another notification, or from mergeFrom of a coded
 * stream. In a merge from another notification, set strings overwrite and items append. build and
 * buildParsed run the notification's isInitialized check. buildPartial freezes the item list,
 * returns the notification and nulls the builder's reference, so clear and buildPartial throw
 * IllegalStateException afterwards.
 */
package com.urbanairship.push.protocol;

import java.util.ArrayList;
import java.util.Collections;

public final class PushNotificationBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<PushNotification, PushNotificationBuilder> {
        private PushNotificationBuilder() {}
        
        /**
         * The notification under construction, which is null after buildPartial.
         */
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
        
        /**
         * Used on parse paths, so a failed isInitialized check is reported as
         * InvalidProtocolBufferException.
         */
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
            // The new builder gets its own item list, but the KeyValue elements are shared.
            return create().mergeFrom(notification);
        }
        
        /**
         * For example, say this builder has alert "a" and items [x], and other has alert "b" and
         * items [y]. The result has alert "b" and items [x, y]. Merging the default instance
         * changes nothing.
         */
        public PushNotificationBuilder mergeFrom(PushNotification other) {
            if (other != PushNotification.getDefaultInstance()) {
                if (other.hasAppId()) {
                    setAppId(other.getAppId());
                }
                if (other.hasMessageId()) {
                    setMessageId(other.getMessageId());
                }
                if (other.hasAlert()) {
                    setAlert(other.getAlert());
                }
                if (other.hasPayload()) {
                    setPayload(other.getPayload());
                }
                if (!other.items.isEmpty()) {
                    // An empty list may be an immutable shared one, so a fresh ArrayList is
                    // swapped in before adding.
                    if (notification.items.isEmpty()) {
                        notification.items =
                        new ArrayList<KeyValue>();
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
                // Tags 10, 18, 26 and 34 are fields 1 to 4 as length-delimited strings, and 42 is
                // field 5, a nested KeyValue; each tag is (field << 3) | 2. A repeated string
                // field keeps its last value, while each field 5 entry adds one item.
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Other tags go to parseUnknownField, and a false result ends this
                        // message.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setAppId(input.readString());
                        break;
                    }
                    case 18: {
                        setMessageId(input.readString());
                        break;
                    }
                    case 26: {
                        setAlert(input.readString());
                        break;
                    }
                    case 34: {
                        // The payload is read as a string here, unlike in Message, whose payload
                        // is raw bytes.
                        setPayload(input.readString());
                        break;
                    }
                    case 42: {
                        KeyValueBuilder subBuilder =
                        KeyValue.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        // buildPartial skips the item's own initialization check.
                        addItem(subBuilder.buildPartial());
                        break;
                    }
                }
            }
        }
        
        /**
         * Each setter rejects null and sets the matching has flag on the notification.
         */
        public PushNotificationBuilder setAppId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasAppId = true;
            notification.appId = value;
            return this;
        }
        
        public PushNotificationBuilder setMessageId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasMessageId = true;
            notification.messageId = value;
            return this;
        }
        
        public PushNotificationBuilder setAlert(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasAlert = true;
            notification.alert = value;
            return this;
        }
        
        public PushNotificationBuilder setPayload(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            notification.hasPayload = true;
            notification.payload = value;
            return this;
        }
        
        /**
         * Null is rejected. The list is created on first use and keeps insertion order and
         * duplicates.
         */
        public PushNotificationBuilder addItem(
                                               KeyValue value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (notification.items.isEmpty()) {
                notification.items =
                new ArrayList<KeyValue>();
            }
            notification.items.add(value);
            return this;
        }
        
        public boolean isInitialized() {
            return notification.isInitialized();
        }
        
        public PushNotification build() {
            // With a null notification the check is skipped, so buildPartial reports the spent
            // builder.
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
            // A list still identical to Collections.EMPTY_LIST is left alone. Any other list is
            // wrapped so that the returned notification cannot be changed through it.
            if (notification.items != Collections.EMPTY_LIST) {
                notification.items =
                Collections.unmodifiableList(notification.items);
            }
            PushNotification returnMe = notification;
            // Releasing the reference keeps later builder calls from touching the returned
            // notification.
            notification = null;
            return returnMe;
        }
    }
