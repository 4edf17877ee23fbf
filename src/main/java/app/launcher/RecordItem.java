package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

import java.io.IOException;

/**
 * An item of a `ContentRecord` (its field 2). No file reads its fields, so whatever is parsed is held as unknown fields and written
 * back unchanged.
 */
public final class RecordItem extends ExtendableMessageNano<RecordItem> {
    private static volatile RecordItem[] emptyCache;

    public RecordItem() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * One shared empty array, created on first use, like the other messages' arrays.
     */
    public static RecordItem[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new RecordItem[0];
                }
            }
        }
        return emptyCache;
    }

    @Override
    public final RecordItem mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            if (tag == 0 || !super.storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RecordItem)) {
            return false;
        }
        final RecordItem other = (RecordItem) obj;
        // Null and empty unknown fields count as equal, as in the other messages.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
        }
        return this.unknownFieldData.equals(other.unknownFieldData);
    }

    @Override
    public final int hashCode() {
        return ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode()) + ((getClass().getName().hashCode() + 527) * 31);
    }
}
