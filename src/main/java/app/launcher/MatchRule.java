/*
 * Encodes a match rule as a protobuf nano message: an enum-coded match type, a text string, an
 * invert flag and a repeated list of string values. Scalar fields use null for absent. values
 * defaults to the library's shared empty array, and its null entries are skipped both when sizing
 * and when writing. mergeFrom appends each run of field-4 records to the existing values array
 * rather than replacing it, and keeps match-type numbers outside 0 to 6 as unknown field data.
 * equals and hashCode handle values through InternalNano's array helpers, and treat null and empty
 * unknown data alike.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class MatchRule extends ExtendableMessageNano<MatchRule> {
    /**
     * mergeFrom stores only 0 to 6 here; other wire values become unknown field data.
     */
    public Integer matchType = null;
    public String text = null;
    public Boolean invert = null;
    /**
     * Starts as a zero-length array, so a fresh rule writes no field-4 records.
     */
    public String[] values = WireFormatNano.EMPTY_STRING_ARRAY;

    public MatchRule() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.matchType != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.matchType);
        }
        if (this.text != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.text);
        }
        if (this.invert != null) {
            this.invert.booleanValue();
            // A bool always takes one byte after its tag.
            size += CodedOutputByteBufferNano.computeTagSize(3) + 1;
        }
        if (this.values != null && this.values.length > 0) {
            // Example: {"ab", null, "c"} gives dataSize 3 + 2 = 5 (length byte plus bytes for
            // each) and nonNullCount 2, so 7 is added. The null slot adds nothing, just as writeTo
            // skips it.
            int nonNullCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.values.length; ++i) {
                final String s = this.values[i];
                if (s != null) {
                    ++nonNullCount;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(s);
                }
            }
            // One tag byte per non-null entry.
            size = size + dataSize + nonNullCount * 1;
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
                case 8: {
                    // Saved so that a value outside 0 to 6 can be rewound and kept as raw unknown
                    // data under tag 8.
                    final int position = protoReader.getPosition();
                    try {
                        final int value = protoReader.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.matchType = value;
                                continue;
                            default:
                                throw new IllegalArgumentException(new StringBuilder(41).append(value)
                                        .append(" is not a valid enum MatchType").toString());
                        }
                    }
                    catch (IllegalArgumentException ex) {
                        // An unknown enum value is kept as an unknown field.
                        protoReader.rewindToPosition(position);
                        // matchType keeps whatever it held before. The raw varint is written back
                        // by super.writeTo after the known fields.
                        this.storeUnknownField(protoReader, tag);
                        continue;
                    }
                }
                case 18: {
                    this.text = protoReader.readString();
                    continue;
                }
                case 24: {
                    this.invert = protoReader.readBool();
                    continue;
                }
                case 34: {
                    // getRepeatedFieldArrayLength counts this record plus any directly following
                    // records with the same tag, then rewinds, so one allocation covers the whole
                    // run.
                    final int repeatCount = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 34);
                    int length;
                    if (this.values == null) {
                        length = 0;
                    }
                    else {
                        length = this.values.length;
                    }
                    // The run is appended after the existing entries, so merging two inputs
                    // concatenates their lists. Example: 2 existing values and a run of 3 records
                    // give an array of 5, with reads filling slots 2 to 4.
                    final String[] values = new String[repeatCount + length];
                    if (length != 0) {
                        System.arraycopy(this.values, 0, values, 0, length);
                    }
                    int i;
                    // Each element but the last is followed by reading the next tag, which the
                    // count shows to be 34. The last read leaves the following tag for the outer
                    // loop to dispatch.
                    for (i = length; i < values.length - 1; ++i) {
                        values[i] = protoReader.readString();
                        protoReader.readTag();
                    }
                    values[i] = protoReader.readString();
                    this.values = values;
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.matchType != null) {
            protoWriter.writeInt32(1, this.matchType);
        }
        if (this.text != null) {
            protoWriter.writeString(2, this.text);
        }
        if (this.invert != null) {
            protoWriter.writeBool(3, this.invert);
        }
        if (this.values != null && this.values.length > 0) {
            // Null slots are skipped, so writing and re-reading an array with nulls yields a
            // shorter array.
            for (int i = 0; i < this.values.length; ++i) {
                final String s = this.values[i];
                if (s != null) {
                    protoWriter.writeString(4, s);
                }
            }
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (o == this) {
            return result;
        }
        if (!(o instanceof MatchRule)) {
            return false;
        }
        final MatchRule matchRule = (MatchRule) o;
        checkMatchType: {
            if (this.matchType != null) {
                if (this.matchType.equals(matchRule.matchType)) {
                    break checkMatchType;
                }
            }
            else if (matchRule.matchType == null) {
                break checkMatchType;
            }
            return false;
        }
        checkText: {
            if (this.text != null) {
                if (this.text.equals(matchRule.text)) {
                    break checkText;
                }
            }
            else if (matchRule.text == null) {
                break checkText;
            }
            return false;
        }
        checkInvert: {
            if (this.invert != null) {
                if (this.invert.equals(matchRule.invert)) {
                    break checkInvert;
                }
            }
            else if (matchRule.invert == null) {
                break checkInvert;
            }
            return false;
        }
        // Checked only after the three scalar fields match.
        if (!InternalNano.equals(this.values, matchRule.values)) {
            return false;
        }
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (matchRule.unknownFieldData == null || matchRule.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(matchRule.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Starts at (class-name hash + 527) * 31, then adds each field's hash and multiplies by
        // 31, in the order matchType, text, invert, values, unknown data. A null scalar adds 0,
        // and values contributes InternalNano's array hash.
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        int typeHash;
        if (this.matchType == null) {
            typeHash = 0;
        }
        else {
            typeHash = this.matchType;
        }
        final int afterType = (typeHash + base) * 31;
        int textHash;
        if (this.text == null) {
            textHash = 0;
        }
        else {
            textHash = this.text.hashCode();
        }
        final int afterText = (textHash + afterType) * 31;
        final int afterInvert = (((this.invert == null) ? 0 : this.invert.hashCode()) + afterText) * 31;
        return (afterInvert + InternalNano.hashCode(this.values)) * 31
                + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
