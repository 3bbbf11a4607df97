/*
 * Builds a PushItem from setters, from another PushItem, or from protobuf wire data, which
 * RegisterMessageBuilder uses for each nested tag entry. The builder owns one mutable PushItem,
 * and the setters write its fields and presence flags directly. buildPartial hands the object over
 * and nulls the reference, so each builder produces one message; build additionally requires
 * airshipKey.
 */
package com.urbanairship.push.protocol;

public final class PushItemBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<PushItem, PushItemBuilder> {
        private PushItemBuilder() {}
        
        /**
         * The PushItem being filled; null after buildPartial, which makes any later clear, build
         * or buildPartial throw.
         */
        private PushItem item;
        
        /**
         * The only source of builders, because the private constructor leaves item null.
         */
        static PushItemBuilder create() {
            PushItemBuilder builder = new PushItemBuilder();
            builder.item = new PushItem();
            return builder;
        }
        
        protected PushItem internalGetResult() {
            return item;
        }
        
        /**
         * Discards both keys by replacing the whole message.
         */
        public PushItemBuilder clear() {
            if (item == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            item = new PushItem();
            return this;
        }
        
        public PushItem getDefaultInstanceForType() {
            return PushItem.getDefaultInstance();
        }
        
        @Override
        public PushItemBuilder clone() {
            return create().mergeFrom(item);
        }
        
        /**
         * Only fields whose flag is set in other are copied and overwrite the current values; the
         * default instance is recognised by identity and ignored.
         */
        public PushItemBuilder mergeFrom(PushItem other) {
            if (other != PushItem.getDefaultInstance()) {
                if (other.hasAirshipKey()) {
                    setAirshipKey(other.getAirshipKey());
                }
                if (other.hasPushKey()) {
                    setPushKey(other.getPushKey());
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public PushItemBuilder mergeFrom(
                                         com.google.protobuf.CodedInputStream input,
                                         com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited ((n << 3) | 2); 0
            // ends the input. A key read twice keeps the last value.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // When the library cannot skip the unknown tag it returns false, and
                        // decoding ends with whatever has been read so far.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setAirshipKey(input.readString());
                        break;
                    }
                    case 18: {
                        setPushKey(input.readString());
                        break;
                    }
                }
            }
        }
        
        /**
         * Null is refused so the presence flag never pairs with a null string.
         */
        public PushItemBuilder setAirshipKey(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            item.hasAirshipKey = true;
            item.airshipKey = value;
            return this;
        }
        
        public PushItemBuilder setPushKey(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            item.hasPushKey = true;
            item.pushKey = value;
            return this;
        }
        
        public boolean isInitialized() {
            return item.isInitialized();
        }
        
        public PushItem build() {
            // A missing airshipKey makes build throw; buildPartial below skips this check and
            // returns the item as it is.
            if (item != null && !isInitialized()) {
                throw newUninitializedMessageException(item);
            }
            return buildPartial();
        }
        
        public PushItem buildPartial() {
            if (item == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            // The builder gives up its only reference, so the returned PushItem can no longer be
            // changed through it.
            PushItem returnMe = item;
            item = null;
            return returnMe;
        }
    }
