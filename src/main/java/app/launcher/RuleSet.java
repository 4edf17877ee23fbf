/*
 * Encodes a rule set as a protobuf nano message. It bundles scalar metadata (an int64 timestamp, a
 * label and an int32 count) with three repeated lists of nested messages: NameValue entries,
 * OptionFlags flags and BatchMessage batches in fields 4 to 6. mergeFrom appends every run of
 * same-tag records to the existing array and parses each element through readMessage, so parsing
 * several inputs into one instance concatenates the lists. Sizing and writing walk each list in
 * order and skip null slots. equals and hashCode compare the scalars, then the lists through
 * InternalNano, then the unknown field data.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RuleSet extends ExtendableMessageNano<RuleSet> {
    public Long timestamp = null;
    public String label = null;
    /**
     * Private, so within this class only mergeFrom sets it. It still takes part in sizing,
     * writing, equality and hashing like the public fields.
     */
    private Integer count = null;
    /**
     * Each list starts at its element type's emptyArray, so a fresh RuleSet writes no records for
     * fields 4 to 6.
     */
    public NameValue[] entries = NameValue.emptyArray();
    public OptionFlags[] flags = OptionFlags.emptyArray();
    public BatchMessage[] batches = BatchMessage.emptyArray();

    public RuleSet() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.timestamp != null) {
            // Example: timestamp 300 adds 3 bytes, a tag byte plus a two-byte varint, since 300
            // needs 9 bits.
            size += CodedOutputByteBufferNano.computeInt64Size(1, (long) this.timestamp);
        }
        if (this.label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
        }
        if (this.count != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, (int) this.count);
        }
        // Each non-null entry costs a tag, a length prefix and the nested message's own size. Null
        // slots cost nothing, just as writeTo skips them.
        if (this.entries != null && this.entries.length > 0) {
            for (int i = 0; i < this.entries.length; ++i) {
                final NameValue nameValue = this.entries[i];
                if (nameValue != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, nameValue);
                }
            }
        }
        if (this.flags != null && this.flags.length > 0) {
            for (int j = 0; j < this.flags.length; ++j) {
                final OptionFlags optionFlags = this.flags[j];
                if (optionFlags != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, optionFlags);
                }
            }
        }
        if (this.batches != null && this.batches.length > 0) {
            for (int k = 0; k < this.batches.length; ++k) {
                final BatchMessage batchMessage = this.batches[k];
                if (batchMessage != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(6, batchMessage);
                }
            }
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
            // Tags 8, 18 and 24 are the scalars; 34, 42 and 50 are fields 4 to 6 with the
            // length-delimited wire type.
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
                    // A repeated scalar record overwrites the earlier value, so the last
                    // occurrence wins.
                    this.timestamp = protoReader.readInt64();
                    continue;
                }
                case 18: {
                    this.label = protoReader.readString();
                    continue;
                }
                case 24: {
                    this.count = protoReader.readInt32();
                    continue;
                }
                case 34: {
                    // Counts this record and any directly following tag-34 records, then rewinds,
                    // so one array sized for existing plus new entries is allocated per run. A run
                    // broken by another tag appends again when tag 34 next appears.
                    final int repeatCount = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 34);
                    int length;
                    if (this.entries == null) {
                        length = 0;
                    }
                    else {
                        length = this.entries.length;
                    }
                    // Example: 1 existing entry and a run of 2 records give a 3-slot array; slot 0
                    // is copied and slots 1 and 2 are parsed.
                    final NameValue[] entries = new NameValue[repeatCount + length];
                    if (length != 0) {
                        System.arraycopy(this.entries, 0, entries, 0, length);
                    }
                    NameValue[] target;
                    int i;
                    for (i = length; i < entries.length - 1; ++i) {
                        target = entries;
                        target[i] = new NameValue();
                        // readMessage bounds the reader to the element's length prefix, so the
                        // element's own parse loop meets tag 0 at the end of that element.
                        protoReader.readMessage(target[i]);
                        // Consumes the header of the next tag-34 record. It is skipped for the
                        // final element so that the outer loop reads whatever tag follows the run.
                        protoReader.readTag();
                    }
                    target = entries;
                    target[i] = new NameValue();
                    protoReader.readMessage(target[i]);
                    this.entries = entries;
                    continue;
                }
                case 42: {
                    // Same append scheme as entries, for OptionFlags records under tag 42.
                    final int repeatCount = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 42);
                    int length;
                    if (this.flags == null) {
                        length = 0;
                    }
                    else {
                        length = this.flags.length;
                    }
                    final OptionFlags[] flags = new OptionFlags[repeatCount + length];
                    if (length != 0) {
                        System.arraycopy(this.flags, 0, flags, 0, length);
                    }
                    OptionFlags[] target;
                    int j;
                    for (j = length; j < flags.length - 1; ++j) {
                        target = flags;
                        target[j] = new OptionFlags();
                        protoReader.readMessage(target[j]);
                        protoReader.readTag();
                    }
                    target = flags;
                    target[j] = new OptionFlags();
                    protoReader.readMessage(target[j]);
                    this.flags = flags;
                    continue;
                }
                case 50: {
                    // Same append scheme for BatchMessage records under tag 50; each element
                    // starts as a new BatchMessage before readMessage fills it.
                    final int repeatCount = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 50);
                    int length;
                    if (this.batches == null) {
                        length = 0;
                    }
                    else {
                        length = this.batches.length;
                    }
                    final BatchMessage[] batches = new BatchMessage[repeatCount + length];
                    if (length != 0) {
                        System.arraycopy(this.batches, 0, batches, 0, length);
                    }
                    BatchMessage[] target;
                    int n;
                    for (n = length; n < batches.length - 1; ++n) {
                        target = batches;
                        target[n] = new BatchMessage();
                        protoReader.readMessage(target[n]);
                        protoReader.readTag();
                    }
                    target = batches;
                    target[n] = new BatchMessage();
                    protoReader.readMessage(target[n]);
                    this.batches = batches;
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        // Writes the scalars first in field order, then each list in order, then the unknown data;
        // computeSerializedSize counts exactly these pieces.
        if (this.timestamp != null) {
            protoWriter.writeInt64(1, (long) this.timestamp);
        }
        if (this.label != null) {
            protoWriter.writeString(2, this.label);
        }
        if (this.count != null) {
            protoWriter.writeInt32(3, (int) this.count);
        }
        // Each non-null element becomes its own field-4 record, so parsing the output back
        // rebuilds the list without the null slots.
        if (this.entries != null && this.entries.length > 0) {
            for (int i = 0; i < this.entries.length; ++i) {
                final NameValue nameValue = this.entries[i];
                if (nameValue != null) {
                    protoWriter.writeMessage(4, nameValue);
                }
            }
        }
        if (this.flags != null && this.flags.length > 0) {
            for (int j = 0; j < this.flags.length; ++j) {
                final OptionFlags optionFlags = this.flags[j];
                if (optionFlags != null) {
                    protoWriter.writeMessage(5, optionFlags);
                }
            }
        }
        if (this.batches != null && this.batches.length > 0) {
            for (int k = 0; k < this.batches.length; ++k) {
                final BatchMessage batchMessage = this.batches[k];
                if (batchMessage != null) {
                    protoWriter.writeMessage(6, batchMessage);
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
        if (!(o instanceof RuleSet)) {
            return false;
        }
        final RuleSet ruleSet = (RuleSet) o;
        checkTimestamp: {
            if (this.timestamp != null) {
                if (this.timestamp.equals(ruleSet.timestamp)) {
                    break checkTimestamp;
                }
            }
            else if (ruleSet.timestamp == null) {
                break checkTimestamp;
            }
            return false;
        }
        checkLabel: {
            if (this.label != null) {
                if (this.label.equals(ruleSet.label)) {
                    break checkLabel;
                }
            }
            else if (ruleSet.label == null) {
                break checkLabel;
            }
            return false;
        }
        checkCount: {
            if (this.count != null) {
                if (this.count.equals(ruleSet.count)) {
                    break checkCount;
                }
            }
            else if (ruleSet.count == null) {
                break checkCount;
            }
            return false;
        }
        // The three lists are checked in field order after the scalars, and the first mismatch
        // returns false.
        if (!InternalNano.equals(this.entries, ruleSet.entries)) {
            return false;
        }
        if (!InternalNano.equals(this.flags, ruleSet.flags)) {
            return false;
        }
        if (!InternalNano.equals(this.batches, ruleSet.batches)) {
            return false;
        }
        // Null and empty unknownFieldData compare equal, matching the 0 that hashCode adds for
        // both.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (ruleSet.unknownFieldData == null || ruleSet.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(ruleSet.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Mixes timestamp, label, count, the three list hashes and the unknown data, multiplying
        // by 31 between steps; a null scalar adds 0. Long.hashCode folds the 64-bit timestamp to
        // 32 bits as high XOR low, so timestamps 1 and 1L << 32 hash alike.
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        int timestampHash;
        if (this.timestamp == null) {
            timestampHash = 0;
        }
        else {
            timestampHash = this.timestamp.hashCode();
        }
        final int afterTimestamp = (timestampHash + base) * 31;
        int labelHash;
        if (this.label == null) {
            labelHash = 0;
        }
        else {
            labelHash = this.label.hashCode();
        }
        final int afterLabel = (labelHash + afterTimestamp) * 31;
        int countHash;
        if (this.count == null) {
            countHash = 0;
        }
        else {
            // The int value of count serves as its own hash.
            countHash = this.count;
        }
        final int afterCount = countHash + afterLabel;
        final int afterEntries = afterCount * 31 + InternalNano.hashCode(this.entries);
        final int afterFlags = afterEntries * 31 + InternalNano.hashCode(this.flags);
        return (afterFlags * 31 + InternalNano.hashCode(this.batches)) * 31
                + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
