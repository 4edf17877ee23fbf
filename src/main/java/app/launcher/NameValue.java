/*
 * Encodes a key/value pair of strings as a protobuf nano message in fields 1 and 2, either of
 * which may be null when absent. emptyArray hands out one lazily created zero-length array, which
 * RuleSet uses as the starting value of its entries list. Sizing, writing, equality and hashing
 * all skip or zero out null fields in the same way. Unrecognised tags are kept as unknown field
 * data and written back after the two known fields.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class NameValue extends ExtendableMessageNano<NameValue> {
    /**
     * volatile, so the double-checked creation in emptyArray publishes the finished array to other
     * threads.
     */
    private static volatile NameValue[] cachedEmpty;
    public String key = null;
    public String value = null;

    public NameValue() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * The unlocked null check avoids taking the library-wide lock after the first call. The second
     * check inside the lock stops two racing threads from each creating an array. A zero-length
     * array has no slots, so giving every caller the same one shares no state.
     */
    public static NameValue[] emptyArray() {
        if (NameValue.cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (NameValue.cachedEmpty == null) {
                    NameValue.cachedEmpty = new NameValue[0];
                }
            }
        }
        return NameValue.cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.key != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
        }
        if (this.value != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
            final int tag = protoReader.readTag();
            switch (tag) {
                default: {
                    if (!super.storeUnknownField(protoReader, tag)) {
                        return this;
                    }
                    continue;
                }
                case 0:
                    return this;
                // Tag 10 is field 1 with the length-delimited wire type (1 * 8 + 2), and 18 is
                // field 2; a repeated record overwrites the earlier string.
                case 10: {
                    this.key = protoReader.readString();
                    continue;
                }
                case 18: {
                    this.value = protoReader.readString();
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        // Written in field order and only when non-null, so the byte count matches
        // computeSerializedSize.
        if (this.key != null) {
            protoWriter.writeString(1, this.key);
        }
        if (this.value != null) {
            protoWriter.writeString(2, this.value);
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (o == this) {
            return result;
        }
        if (!(o instanceof NameValue)) {
            return false;
        }
        final NameValue nameValue = (NameValue) o;
        checkKey: {
            if (this.key != null) {
                if (this.key.equals(nameValue.key)) {
                    break checkKey;
                }
            }
            else if (nameValue.key == null) {
                break checkKey;
            }
            return false;
        }
        checkValue: {
            if (this.value != null) {
                if (this.value.equals(nameValue.value)) {
                    break checkValue;
                }
            }
            else if (nameValue.value == null) {
                break checkValue;
            }
            return false;
        }
        // Null and empty unknownFieldData compare equal, matching the 0 that hashCode adds for
        // both.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (nameValue.unknownFieldData == null || nameValue.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(nameValue.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // With both strings null and no unknown data, the result is (h + 527) * 31 * 31 * 31,
        // where h is the class-name hash.
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        int keyHash;
        if (this.key == null) {
            keyHash = 0;
        }
        else {
            keyHash = this.key.hashCode();
        }
        final int afterKey = (keyHash + base) * 31;
        int valueHash;
        if (this.value == null) {
            valueHash = 0;
        }
        else {
            valueHash = this.value.hashCode();
        }
        return (valueHash + afterKey) * 31
                + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
