/*
 * Holds six optional scalar fields, numbers 1 to 6, and converts them to and from protobuf nano
 * wire bytes; a null field is absent and is neither sized nor written. mergeFrom reads tags until
 * the input ends or the base class declines a tag, and when a field repeats, its last occurrence
 * wins. computeSerializedSize and writeTo walk the fields in the same order with the same
 * encodings, so the computed size matches the bytes written. equals and hashCode cover every field
 * and treat an empty unknown-field store like none.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class TypedValueMessage extends ExtendableMessageNano<TypedValueMessage> {
    /**
     * Shared zero-length array created on first use with double-checked locking; volatile makes
     * the published array visible to other threads.
     */
    private static volatile TypedValueMessage[] EMPTY;
    public Long count;
    public Double doubleValue;
    public String label;
    public Long longValue;
    public String name;
    private Float weight;

    public TypedValueMessage() {
        this.longValue = null;
        this.name = null;
        this.label = null;
        this.count = null;
        this.weight = null;
        this.doubleValue = null;
        this.unknownFieldData = null;
        // -1 marks the size as not yet computed.
        this.cachedSize = -1;
    }

    public static TypedValueMessage[] emptyArray() {
        if (EMPTY == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (EMPTY == null) {
                    EMPTY = new TypedValueMessage[0];
                }
            }
        }
        return EMPTY;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.longValue != null) {
            // Fields 1 and 4 are sized as varints. int64 and uint64 share that encoding, so the
            // signed read in mergeFrom round-trips. Example: 300 costs 1 tag byte plus 2 value
            // bytes, and a negative value costs 10 value bytes.
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.longValue.longValue());
        }
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        if (this.label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
        }
        if (this.count != null) {
            size += CodedOutputByteBufferNano.computeUInt64Size(4, this.count.longValue());
        }
        if (this.weight != null) {
            this.weight.floatValue();
            // A float always takes 4 bytes after its tag, and field 6's double below takes 8.
            // Example: a set weight adds 1 + 4 = 5 bytes.
            size += CodedOutputByteBufferNano.computeTagSize(5) + 4;
        }
        if (this.doubleValue == null) {
            return size;
        }
        this.doubleValue.doubleValue();
        return size + (CodedOutputByteBufferNano.computeTagSize(6) + 8);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    // Tag 0 means the input ran out, so parsing ends.
                    break;
                // A tag is the field number shifted left 3 plus the wire type: 8 is field 1 as a
                // varint, 18 and 26 are fields 2 and 3 length-delimited, and 32 is field 4 as a
                // varint.
                case 8:
                    this.longValue = Long.valueOf(input.readInt64());
                    continue;
                case 18:
                    this.name = input.readString();
                    continue;
                case 26:
                    this.label = input.readString();
                    continue;
                case 32:
                    this.count = Long.valueOf(input.readInt64());
                    continue;
                // 45 is field 5 as fixed32 (5 << 3 | 5) and 49 is field 6 as fixed64 (6 << 3 | 1);
                // the raw bits are turned back into a float and a double.
                case 45:
                    this.weight = Float.valueOf(Float.intBitsToFloat(input.readFixed32()));
                    continue;
                case 49:
                    this.doubleValue = Double.valueOf(Double.longBitsToDouble(input.readFixed64()));
                    continue;
                default:
                    // Unknown tags are stored for writeTo. When the base class returns false, the
                    // loop ends and the message is returned as read so far.
                    if (!super.storeUnknownField(input, tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.longValue != null) {
            output.writeUInt64(1, this.longValue.longValue());
        }
        if (this.name != null) {
            output.writeString(2, this.name);
        }
        if (this.label != null) {
            output.writeString(3, this.label);
        }
        if (this.count != null) {
            output.writeUInt64(4, this.count.longValue());
        }
        if (this.weight != null) {
            output.writeFloat(5, this.weight.floatValue());
        }
        if (this.doubleValue != null) {
            output.writeDouble(6, this.doubleValue.doubleValue());
        }
        // Stored unknown fields are written after the known ones.
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TypedValueMessage)) {
            return false;
        }
        TypedValueMessage other = (TypedValueMessage) o;
        if (this.longValue == null) {
            if (other.longValue != null) {
                return false;
            }
        } else if (!this.longValue.equals(other.longValue)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!this.label.equals(other.label)) {
            return false;
        }
        if (this.count == null) {
            if (other.count != null) {
                return false;
            }
        } else if (!this.count.equals(other.count)) {
            return false;
        }
        if (this.weight == null) {
            if (other.weight != null) {
                return false;
            }
        } else if (!this.weight.equals(other.weight)) {
            return false;
        }
        if (this.doubleValue == null) {
            if (other.doubleValue != null) {
                return false;
            }
        } else if (!this.doubleValue.equals(other.doubleValue)) {
            return false;
        }
        // A null and an empty unknown-field store compare equal.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
        } else {
            return this.unknownFieldData.equals(other.unknownFieldData);
        }
    }

    @Override
    public final int hashCode() {
        // Starting from the class name's hash, each field's hash is added in turn, with 0 for
        // null, and the total multiplied by 31. The unknown-field hash is added last without a
        // further multiply, and an empty store adds 0 just as a null one does.
        int result = (getClass().getName().hashCode() + 527) * 31;
        result = ((this.longValue == null ? 0 : this.longValue.hashCode()) + result) * 31;
        result = ((this.name == null ? 0 : this.name.hashCode()) + result) * 31;
        result = ((this.label == null ? 0 : this.label.hashCode()) + result) * 31;
        result = ((this.count == null ? 0 : this.count.hashCode()) + result) * 31;
        result = ((this.weight == null ? 0 : this.weight.hashCode()) + result) * 31;
        result = ((this.doubleValue == null ? 0 : this.doubleValue.hashCode()) + result) * 31;
        int unknownFieldsHash;
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            unknownFieldsHash = 0;
        } else {
            unknownFieldsHash = this.unknownFieldData.hashCode();
        }
        return result + unknownFieldsHash;
    }
}
