/*
 * Assembles a KeyValue message with two optional strings, through setters, by copying the fields
 * set in another KeyValue, or by decoding protobuf wire data. The builder owns one mutable
 * KeyValue, and each setter writes straight into it and raises the matching presence flag.
 * buildPartial hands that object over and drops the builder's reference, so one builder yields one
 * message, and a later clear, build or buildPartial throws IllegalStateException.
 */
package com.urbanairship.push.protocol;

public final class KeyValueBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<KeyValue, KeyValueBuilder> {
        private KeyValueBuilder() {}
        
        /**
         * The message under construction; it becomes null once buildPartial has handed it out, and
         * that null is how reuse after building is detected.
         */
        private KeyValue keyValue;
        
        /**
         * The constructor is private and leaves keyValue null, so this factory must fill it before
         * any setter can run.
         */
        static KeyValueBuilder create() {
            KeyValueBuilder builder = new KeyValueBuilder();
            builder.keyValue = new KeyValue();
            return builder;
        }
        
        protected KeyValue internalGetResult() {
            return keyValue;
        }
        
        /**
         * Swaps in a fresh message rather than resetting the flags, so any key and value set so
         * far are dropped.
         */
        public KeyValueBuilder clear() {
            if (keyValue == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            keyValue = new KeyValue();
            return this;
        }
        
        public KeyValue getDefaultInstanceForType() {
            return KeyValue.getDefaultInstance();
        }
        
        @Override
        public KeyValueBuilder clone() {
            return create().mergeFrom(keyValue);
        }
        
        /**
         * Copies only the fields marked present in other and overwrites this builder's values; the
         * shared default instance is skipped by identity because none of its fields are set.
         */
        public KeyValueBuilder mergeFrom(KeyValue other) {
            if (other != KeyValue.getDefaultInstance()) {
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
        public KeyValueBuilder mergeFrom(
                                         com.google.protobuf.CodedInputStream input,
                                         com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A tag is (field number << 3) | wire type: 10 is field 1 length-delimited ((1 << 3) |
            // 2) and 18 is field 2 ((2 << 3) | 2). Tag 0 means the input is used up. If a field
            // number appears twice, the later value overwrites the earlier one.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // An unrecognised tag goes to the library; when it reports false, reading
                        // stops and the fields read so far stay set.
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
        
        /**
         * Rejecting null keeps getKey from ever returning null; the flag is what mergeFrom and
         * serialization check.
         */
        public KeyValueBuilder setKey(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            keyValue.hasKey = true;
            keyValue.key = value;
            return this;
        }
        
        public KeyValueBuilder setValue(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            keyValue.hasValue = true;
            keyValue.value = value;
            return this;
        }
        
        public boolean isInitialized() {
            return keyValue.isInitialized();
        }
        
        public KeyValue build() {
            // When keyValue is already null the check is skipped, so buildPartial raises the
            // already-built error instead of a missing-field one.
            if (keyValue != null && !isInitialized()) {
                throw newUninitializedMessageException(keyValue);
            }
            return buildPartial();
        }
        
        public KeyValue buildPartial() {
            if (keyValue == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            // After this hand-off the setters would reach a null message, so a new builder is
            // needed for another KeyValue.
            KeyValue returnMe = keyValue;
            keyValue = null;
            return returnMe;
        }
    }
