/*
 * Holds two repeated 64-bit integer fields, numbers 1 and 2, and converts them to and from
 * protobuf nano wire bytes. mergeFrom accepts each field in two forms: one tag per element, or
 * packed into a length-delimited block. Either way it appends to whatever the arrays already hold.
 * writeTo and computeSerializedSize use only the one-tag-per-element form. Tags the class does not
 * know are stored through the extendable base class and written back after the known fields.
 * equals and hashCode compare the arrays element by element and treat an empty unknown-field store
 * like a missing one.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RepeatedLongMessage extends ExtendableMessageNano<RepeatedLongMessage> {
    public long[] values;
    public long[] extraValues;

    public RepeatedLongMessage() {
        this.values = WireFormatNano.EMPTY_LONG_ARRAY;
        this.extraValues = WireFormatNano.EMPTY_LONG_ARRAY;
        this.unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so the next size request works it out
        // afresh.
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int valuesSize;
        if (this.values != null && this.values.length > 0) {
            valuesSize = 0;
            for (long value : this.values) {
                valuesSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(value);
            }
            // Each element costs its varint size plus one tag byte, since tags 8 and 16 each fit
            // in a single byte. Example: values {1, 300} give 1 + 2 + 2*1 = 5 bytes. A negative
            // value takes 10 varint bytes.
            size = (size + valuesSize) + (this.values.length * 1);
        }
        if (this.extraValues != null && this.extraValues.length > 0) {
            valuesSize = 0;
            for (long extraValue : this.extraValues) {
                valuesSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(extraValue);
            }
            size = (size + valuesSize) + (this.extraValues.length * 1);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            int repeatedCount;
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a single varint (1 << 3 | 0). getRepeatedFieldArrayLength
                // counts how many tag-8 entries follow in a row, so the array grows once for the
                // whole run.
                case 8:
                    repeatedCount = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    int i = this.values == null ? 0 : this.values.length;
                    long[] newArray = new long[(i + repeatedCount)];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    // Each element except the last is followed by the run's next tag, which is
                    // consumed here. The tag after the last element is left for the outer readTag.
                    // Example: 2 stored values and a run of 3 give a 5-slot array; the loop fills
                    // slots 2 and 3, and the line after it fills slot 4.
                    while (i < newArray.length - 1) {
                        newArray[i] = input.readInt64();
                        input.readTag();
                        i++;
                    }
                    newArray[i] = input.readInt64();
                    this.values = newArray;
                    break;
                // Tag 10 is field 1 packed (1 << 3 | 2): a byte length followed by back-to-back
                // varints.
                case 10:
                    int length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    int arrayLength = 0;
                    int startingPos = input.getPosition();
                    // The first pass only counts the varints inside the limit. The position is
                    // then rewound so the second pass can fill an array of exact size. Example: 3
                    // bytes holding 1 and 300 count as 2 values.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        arrayLength++;
                    }
                    input.rewindToPosition(startingPos);
                    int values = this.values == null ? 0 : this.values.length;
                    long[] packedArray = new long[(values + arrayLength)];
                    if (values != 0) {
                        System.arraycopy(this.values, 0, packedArray, 0, values);
                    }
                    while (values < packedArray.length) {
                        packedArray[values] = input.readInt64();
                        values++;
                    }
                    this.values = packedArray;
                    // Restores the outer limit so reading carries on after the packed block.
                    input.popLimit(oldLimit);
                    break;
                // Tag 16 is field 2 as single varints; it is read in runs exactly as tag 8 is, but
                // into extraValues.
                case 16:
                    repeatedCount = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    int extraValues = this.extraValues == null ? 0 : this.extraValues.length;
                    long[] newArray2 = new long[(extraValues + repeatedCount)];
                    if (extraValues != 0) {
                        System.arraycopy(this.extraValues, 0, newArray2, 0, extraValues);
                    }
                    while (extraValues < newArray2.length - 1) {
                        newArray2[extraValues] = input.readInt64();
                        input.readTag();
                        extraValues++;
                    }
                    newArray2[extraValues] = input.readInt64();
                    this.extraValues = newArray2;
                    break;
                // Tag 18 is field 2 packed; it uses the same two-pass count and fill as tag 10.
                case 18:
                    int oldLimit2 = input.pushLimit(input.readRawVarint32());
                    int arrayLength2 = 0;
                    int startingPos2 = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        arrayLength2++;
                    }
                    input.rewindToPosition(startingPos2);
                    int extraValues2 = this.extraValues == null ? 0 : this.extraValues.length;
                    long[] packedArray2 = new long[(extraValues2 + arrayLength2)];
                    if (extraValues2 != 0) {
                        System.arraycopy(this.extraValues, 0, packedArray2, 0, extraValues2);
                    }
                    while (extraValues2 < packedArray2.length) {
                        packedArray2[extraValues2] = input.readInt64();
                        extraValues2++;
                    }
                    this.extraValues = packedArray2;
                    input.popLimit(oldLimit2);
                    break;
                default:
                    // Unknown tags are kept so writeTo can emit them again. When the base class
                    // returns false, parsing stops and the message is returned as read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.values != null && this.values.length > 0) {
            for (long value : this.values) {
                output.writeInt64(1, value);
            }
        }
        if (this.extraValues != null && this.extraValues.length > 0) {
            for (long extraValue : this.extraValues) {
                output.writeInt64(2, extraValue);
            }
        }
        // Whatever storeUnknownField kept is written after the known fields.
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RepeatedLongMessage)) {
            return false;
        }
        RepeatedLongMessage other = (RepeatedLongMessage) o;
        if (!InternalNano.equals(this.values, other.values)) {
            return false;
        }
        if (!InternalNano.equals(this.extraValues, other.extraValues)) {
            return false;
        }
        // A null and an empty unknown-field store count as equal, so a parsed message with no
        // unknown fields equals a freshly built one.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
        } else {
            return this.unknownFieldData.equals(other.unknownFieldData);
        }
    }

    @Override
    public final int hashCode() {
        // Starts from the class name's hash and folds in both arrays' contents with the multiplier
        // 31. An empty unknown-field store adds nothing, in step with equals.
        int result = ((((getClass().getName().hashCode() + 527) * 31) + InternalNano.hashCode(this.values)) * 31) + InternalNano.hashCode(this.extraValues);
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            return (result * 31) + this.unknownFieldData.hashCode();
        }
        return result * 31;
    }
}
