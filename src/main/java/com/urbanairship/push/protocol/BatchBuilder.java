/*
 * Assembles a Batch by mutating one owned instance and handing it over on build. Items arrive
 * through addValidItem, addInvalidItem, mergeFrom of another Batch or mergeFrom of a coded stream,
 * and all of these append rather than replace. build and buildParsed check that every item is
 * initialized. buildPartial then freezes the lists and drops the builder's reference, so a builder
 * yields one Batch, and afterwards clear and buildPartial throw IllegalStateException.
 */
package com.urbanairship.push.protocol;

import java.util.ArrayList;
import java.util.Collections;

public final class BatchBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Batch, BatchBuilder> {
        private BatchBuilder() {}
        
        /**
         * The batch under construction. It is null after buildPartial, which marks the builder as
         * spent.
         */
        private Batch batch;
        
        static BatchBuilder create() {
            BatchBuilder builder = new BatchBuilder();
            builder.batch = new Batch();
            return builder;
        }
        
        protected Batch internalGetResult() {
            return batch;
        }
        
        public BatchBuilder clear() {
            if (batch == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            batch = new Batch();
            return this;
        }
        
        public Batch getDefaultInstanceForType() {
            return Batch.getDefaultInstance();
        }
        
        /**
         * Performs the same check as build, but the failure surfaces as
         * InvalidProtocolBufferException, the exception parseFrom declares.
         */
        final Batch buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(batch)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        @Override
        public BatchBuilder clone() {
            // The fresh builder gets its own ArrayLists through mergeFrom, while the PushItem
            // elements themselves are shared with this builder.
            return create().mergeFrom(batch);
        }
        
        /**
         * Appends the other batch's items after any already present and keeps duplicates. For
         * example, existing valid items [a] merged with [b, c] give [a, b, c]. Merging the default
         * instance changes nothing.
         */
        public BatchBuilder mergeFrom(Batch other) {
            if (other != Batch.getDefaultInstance()) {
                if (!other.validItems.isEmpty()) {
                    // An empty list may be the shared immutable empty list, so it is replaced by
                    // an ArrayList before adding.
                    if (batch.validItems.isEmpty()) {
                        batch.validItems =
                        new ArrayList<PushItem>();
                    }
                    batch.validItems.addAll(other.validItems);
                }
                if (!other.invalidItems.isEmpty()) {
                    if (batch.invalidItems.isEmpty()) {
                        batch.invalidItems =
                        new ArrayList<PushItem>();
                    }
                    batch.invalidItems.addAll(other.invalidItems);
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public BatchBuilder mergeFrom(
                                      com.google.protobuf.CodedInputStream input,
                                      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // Tag 10 is field 1 with the length-delimited wire type ((1 << 3) | 2), and tag 18
                // is field 2 with the same wire type. Tag 0 means the end of input.
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Other fields go to parseUnknownField, and a false result, such as for an
                        // end-group tag, ends this message.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        PushItemBuilder subBuilder =
                        PushItem.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        // buildPartial skips the item's own initialization check.
                        // Batch.isInitialized checks it later, in build or buildParsed.
                        addValidItem(subBuilder.buildPartial());
                        break;
                    }
                    case 18: {
                        PushItemBuilder subBuilder =
                        PushItem.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        addInvalidItem(subBuilder.buildPartial());
                        break;
                    }
                }
            }
        }
        
        
        /**
         * Null is rejected. The value is appended to the valid list, which is created on first
         * use.
         */
        public BatchBuilder addValidItem(
                                    PushItem value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (batch.validItems.isEmpty()) {
                batch.validItems =
                new ArrayList<PushItem>();
            }
            batch.validItems.add(value);
            return this;
        }
        
        /**
         * Works the same way as addValidItem, but for the invalid list.
         */
        public BatchBuilder addInvalidItem(
                                     PushItem value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (batch.invalidItems.isEmpty()) {
                batch.invalidItems =
                new ArrayList<PushItem>();
            }
            batch.invalidItems.add(value);
            return this;
        }
        
        public boolean isInitialized() {
            return batch.isInitialized();
        }
        
        public Batch build() {
            // With a null batch the check is skipped, so buildPartial throws its
            // IllegalStateException instead of a null dereference happening here.
            if (batch != null && !isInitialized()) {
                throw newUninitializedMessageException(batch);
            }
            return buildPartial();
        }
        
        public Batch buildPartial() {
            if (batch == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            // Collections.emptyList returns EMPTY_LIST, so an untouched list keeps the shared
            // instance. Any other list is wrapped so that the built batch cannot be changed
            // through it.
            if (batch.validItems != Collections.EMPTY_LIST) {
                batch.validItems =
                Collections.unmodifiableList(batch.validItems);
            }
            if (batch.invalidItems != Collections.EMPTY_LIST) {
                batch.invalidItems =
                Collections.unmodifiableList(batch.invalidItems);
            }
            Batch returnMe = batch;
            // Dropping the reference means later builder calls cannot alter the returned batch.
            batch = null;
            return returnMe;
        }
    }
