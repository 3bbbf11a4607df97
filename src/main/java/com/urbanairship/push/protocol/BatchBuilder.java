package com.urbanairship.push.protocol;

import java.util.ArrayList;
import java.util.Collections;

public final class BatchBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Batch, BatchBuilder> {
        private BatchBuilder() {}
        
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
            return create().mergeFrom(batch);
        }
        
        public BatchBuilder mergeFrom(Batch other) {
            if (other != Batch.getDefaultInstance()) {
                if (!other.items.isEmpty()) {
                    if (batch.items.isEmpty()) {
                        batch.items =
                        new ArrayList<PushItem>();
                    }
                    batch.items.addAll(other.items);
                }
                if (!other.entries.isEmpty()) {
                    if (batch.entries.isEmpty()) {
                        batch.entries =
                        new ArrayList<PushItem>();
                    }
                    batch.entries.addAll(other.entries);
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
                        PushItemBuilder subBuilder =
                        PushItem.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        addItem(subBuilder.buildPartial());
                        break;
                    }
                    case 18: {
                        PushItemBuilder subBuilder =
                        PushItem.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        addEntry(subBuilder.buildPartial());
                        break;
                    }
                }
            }
        }
        
        
        public BatchBuilder addItem(
                                    PushItem value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (batch.items.isEmpty()) {
                batch.items =
                new ArrayList<PushItem>();
            }
            batch.items.add(value);
            return this;
        }
        
        public BatchBuilder addEntry(
                                     PushItem value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (batch.entries.isEmpty()) {
                batch.entries =
                new ArrayList<PushItem>();
            }
            batch.entries.add(value);
            return this;
        }
        
        public boolean isInitialized() {
            return batch.isInitialized();
        }
        
        public Batch build() {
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
            if (batch.items != Collections.EMPTY_LIST) {
                batch.items =
                Collections.unmodifiableList(batch.items);
            }
            if (batch.entries != Collections.EMPTY_LIST) {
                batch.entries =
                Collections.unmodifiableList(batch.entries);
            }
            Batch returnMe = batch;
            batch = null;
            return returnMe;
        }
    }
