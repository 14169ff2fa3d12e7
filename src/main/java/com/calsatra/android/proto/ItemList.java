/*
 * Holds an unmodifiable list of Item messages plus an unknownFields value, in the style of a
 * generated protocol buffer message. Instances come from three places: the parser field reads a
 * stream through the private stream constructor, Builder assembles a list and hands it over in
 * buildPartial, and getDefaultInstance returns a shared instance with an empty list. The
 * serialized size is computed once and cached, and a(...) writes each item as field 1 followed by
 * unknownFields. Because a built instance's list is never changed, the cached size stays correct.
 */
package com.calsatra.android.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemList extends com.calsatra.android.so.i implements com.calsatra.android.so.r {
    /**
     * Never null once an instance exists: either the shared empty list, a list wrapped as
     * unmodifiable, or a list taken from another instance.
     */
    private List<Item> items;
    /**
     * -1 means not yet checked and 1 means checked and true.
     */
    private byte memoizedIsInitialized;
    /**
     * -1 means the size has not been computed yet.
     */
    private int memoizedSize;
    private final com.calsatra.android.so.d unknownFields;
    /**
     * Every stream parse, including Builder.j, goes through this and creates the instance with the
     * stream constructor.
     */
    public static com.calsatra.android.so.s<ItemList> parser = new com.calsatra.android.so.b<ItemList>() {
        @Override
        public ItemList d(com.calsatra.android.so.e cis, com.calsatra.android.so.g er) throws com.calsatra.android.so.k {
            return new ItemList(cis, er);
        }
    };
    /**
     * The static block below runs after this initializer, so the default instance gets its empty
     * list there.
     */
    private static final ItemList defaultInstance = new ItemList(true);

    static {
        defaultInstance.initFields();
    }

    /**
     * The shared empty list rejects additions, which is why the parsing and builder paths replace
     * it with their own ArrayList before adding.
     */
    private void initFields() {
        this.items = Collections.EMPTY_LIST;
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    /**
     * Merges the prototype into a fresh builder with h, so a default-instance prototype gives an
     * empty builder.
     */
    public static Builder newBuilderFrom(ItemList prototype) {
        return newBuilder().h(prototype);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        return newBuilderFrom(this);
    }

    /**
     * Leaves items unset; buildPartial assigns them straight after this constructor returns.
     */
    private ItemList(com.calsatra.android.so.i.b builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSize = -1;
        this.unknownFields = builder.g();
    }

    private ItemList(boolean noInit) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSize = -1;
        this.unknownFields = com.calsatra.android.so.d.b_4;
    }

    /**
     * Reads tags until a tag is 0 or m returns false. Each tag-10 entry is parsed with Item.parser
     * and appended to items.
     */
    private ItemList(com.calsatra.android.so.e input, com.calsatra.android.so.g extensionRegistry) throws com.calsatra.android.so.k {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSize = -1;
        initFields();
        com.calsatra.android.so.d.b unknownFieldsOutput = com.calsatra.android.so.d.r();
        com.calsatra.android.so.f output = com.calsatra.android.so.f.J(unknownFieldsOutput, 1);
        boolean done = false;
        // Tracks whether items has been swapped from the shared empty list to a private ArrayList;
        // this swap happens on the first item.
        boolean mutable_items = false;
        try {
            while (!done) {
                try {
                    int tag = input.K();
                    if (tag != 0) {
                        // Field 1: repeated item message
                        if (tag == 10) {
                            if (!mutable_items) {
                                this.items = new ArrayList();
                                mutable_items = true;
                            }
                            this.items.add(input.u(Item.parser, extensionRegistry));
                            continue;
                        }
                        if (m(input, output, extensionRegistry, tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (com.calsatra.android.so.k e) {
                    throw e.n(this);
                } catch (IOException e2) {
                    // IOException is turned into the same exception type, so callers handle a
                    // single kind of parse error.
                    throw new com.calsatra.android.so.k(e2.getMessage()).n(this);
                }
            }
        } finally {
            // Runs even when reading fails, so a partly read list is still wrapped and
            // unknownFields is still assigned.
            if (mutable_items) {
                this.items = Collections.unmodifiableList(this.items);
            }
            try {
                output.I();
            } catch (IOException e3) {
            } finally {
                this.unknownFields = unknownFieldsOutput.k();
            }
            i();
        }
    }

    @Override
    public com.calsatra.android.so.s<ItemList> getParserForType() {
        return parser;
    }

    @Override
    public int getSerializedSize() {
        // Example: with two items, the first call sums both per-item sizes plus
        // unknownFields.size() and stores the total. Later calls return the stored value. An empty
        // list gives just the unknownFields size.
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int size = 0;
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            size += com.calsatra.android.so.f.s(1, this.items.get(i2));
        }
        int size2 = size + this.unknownFields.size();
        this.memoizedSize = size2;
        return size2;
    }

    @Override
    public final boolean isInitialized() {
        // With no field to check, the first call stores 1 and returns true, and later calls return
        // the cached result.
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    public List<Item> getItemList() {
        return this.items;
    }

    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void a(com.calsatra.android.so.f output) {
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            output.d0(1, this.items.get(i));
        }
        output.i0(this.unknownFields);
    }

    /**
     * Bit 0 of bitField is set only while items is an ArrayList that this builder owns and may
     * change in place.
     */
    public static final class Builder extends com.calsatra.android.so.i.b<ItemList, Builder> implements com.calsatra.android.so.r {
        private int bitField;
        private List<Item> items = Collections.EMPTY_LIST;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * For example, after h shares another instance's list, the next addition first copies it
         * here, so the other instance's list is never altered.
         */
        private void ensureItemsIsMutable() {
            if ((this.bitField & 1) != 1) {
                this.items = new ArrayList(this.items);
                this.bitField |= 1;
            }
        }

        private void maybeForceBuilderInitialization() {
        }

        @Override
        public Builder clone() {
            // buildPartial wraps and releases the current list, so the original builder and the
            // clone each copy before their next change.
            return create().h(buildPartial());
        }

        @Override
        public ItemList build() {
            ItemList result = buildPartial();
            if (!result.isInitialized()) {
                throw com.calsatra.android.so.a.a_2.c(result);
            }
            return result;
        }

        /**
         * Hands the current list to the result and clears bit 0, so any later change in this
         * builder copies first instead of altering the list the result now holds.
         */
        public ItemList buildPartial() {
            ItemList result = new ItemList(this);
            if ((this.bitField & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
                this.bitField &= -2;
            }
            result.items = this.items;
            return result;
        }

        @Override
        public Builder h(ItemList other) {
            // Merging the default instance returns early, leaving both the list and unknownFields
            // untouched.
            if (other == ItemList.getDefaultInstance()) {
                return this;
            }
            if (!other.items.isEmpty()) {
                // An empty builder shares the other list without copying. Otherwise items are
                // appended, so [A] merged with [B, C] gives [A, B, C].
                if (this.items.isEmpty()) {
                    this.items = other.items;
                    this.bitField &= -2;
                } else {
                    ensureItemsIsMutable();
                    this.items.addAll(other.items);
                }
            }
            i(g().d(other.unknownFields));
            return this;
        }

        @Override
        public Builder j(com.calsatra.android.so.e input, com.calsatra.android.so.g extensionRegistry) throws com.calsatra.android.so.k {
            ItemList parsedMessage = null;
            try {
                parsedMessage = ItemList.parser.d(input, extensionRegistry);
            } catch (com.calsatra.android.so.k e) {
                parsedMessage = (ItemList) e.d();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    h(parsedMessage);
                }
            }
            return this;
        }
    }
}
