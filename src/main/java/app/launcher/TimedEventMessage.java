/*
 * Protocol buffer nano message carrying two 64-bit values, a 32-bit count and two strings, as
 * fields 1 to 5. Each number is written only when nonzero and each string only when non-null and
 * non-empty. computeSerializedSize applies the same tests, so its total matches what writeTo
 * emits. mergeFrom reads the five tags and keeps every other tag as unknown data, and equals and
 * hashCode cover all five fields plus that data.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class TimedEventMessage extends ExtendableMessageNano<TimedEventMessage> {
    /**
     * Public count, field 3; zero is the default and is never written.
     */
    public int count;
    private long durationMillis;
    private String label;
    private String title;
    private long timestampMillis;

    public TimedEventMessage() {
        this.timestampMillis = 0;
        this.durationMillis = 0;
        this.count = 0;
        this.title = "";
        this.label = "";
        this.unknownFieldData = null;
        // -1 marks the cached size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.timestampMillis != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(1, this.timestampMillis);
        }
        if (this.durationMillis != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(2, this.durationMillis);
        }
        // A negative count is sign-extended to a 64-bit varint, so it costs 1 tag byte + 10 bytes.
        // A count of 5 costs 1 + 1.
        if (this.count != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
        }
        if (this.title != null && !this.title.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(4, this.title);
        }
        if (this.label != null && !this.label.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(5, this.label);
        }
        return computeSerializedSize;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
        Label_0298:
            while (true) {
                // Varint fields use wire type 0 and strings use wire type 2: tags 8, 16 and 24 are
                // fields 1 to 3, and 34 and 42 are fields 4 and 5. Tag 0 ends the input. Other
                // tags go to storeUnknownField, which returns false on an end-group tag and stops
                // parsing.
                final int tag = protoReader.readTag();
                switch (tag) {
                    default:
                        if (super.storeUnknownField(protoReader, tag)) {
                            continue;
                        }
                        break Label_0298;
                    case 0:
                        break;
                    case 8:
                        this.timestampMillis = protoReader.readInt64();
                        continue;
                    case 16:
                        this.durationMillis = protoReader.readInt64();
                        continue;
                    case 24:
                        this.count = protoReader.readInt32();
                        continue;
                    case 34:
                        this.title = protoReader.readString();
                        continue;
                    case 42:
                        this.label = protoReader.readString();
                        continue;
                }
                break;
            }
            break;
        }
        return this;
    }

    /**
     * Fields go out in number order with unknown data last, using the same skip tests as
     * computeSerializedSize. A null string is skipped, so it reads back as empty.
     */
    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.timestampMillis != 0) {
            protoWriter.writeInt64(1, this.timestampMillis);
        }
        if (this.durationMillis != 0) {
            protoWriter.writeInt64(2, this.durationMillis);
        }
        if (this.count != 0) {
            protoWriter.writeInt32(3, this.count);
        }
        if (this.title != null && !this.title.equals("")) {
            protoWriter.writeString(4, this.title);
        }
        if (this.label != null && !this.label.equals("")) {
            protoWriter.writeString(5, this.label);
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TimedEventMessage)) {
            return false;
        } else {
            final TimedEventMessage timedEventMessage = (TimedEventMessage) o;
            // Primitive fields are compared first, then the strings null-safely, then unknown data
            // with null and empty treated alike.
            if (this.timestampMillis != timedEventMessage.timestampMillis) {
                return false;
            }
            if (this.durationMillis != timedEventMessage.durationMillis) {
                return false;
            }
            if (this.count != timedEventMessage.count) {
                return false;
            }
            if (this.title == null) {
                if (timedEventMessage.title != null) {
                    return false;
                }
            } else if (!this.title.equals(timedEventMessage.title)) {
                return false;
            }
            if (this.label == null) {
                if (timedEventMessage.label != null) {
                    return false;
                }
            } else if (!this.label.equals(timedEventMessage.label)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                return timedEventMessage.unknownFieldData == null || timedEventMessage.unknownFieldData.isEmpty();
            }
            return this.unknownFieldData.equals(timedEventMessage.unknownFieldData);
        }
    }

    @Override
    public final int hashCode() {
        final int n = this.getClass().getName().hashCode() + 527;
        // Each long is folded into an int by xoring its high and low halves: 0x0000000100000002
        // becomes 1 ^ 2 = 3.
        final int n2 = (int) (this.timestampMillis ^ this.timestampMillis >>> 32);
        final int n3 = (int) (this.durationMillis ^ this.durationMillis >>> 32);
        final int count = this.count;
        int hashCode;
        if (this.title == null) {
            hashCode = 0;
        } else {
            hashCode = this.title.hashCode();
        }
        int hashCode2;
        if (this.label == null) {
            hashCode2 = 0;
        } else {
            hashCode2 = this.label.hashCode();
        }
        int hashCode3;
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            hashCode3 = 0;
        } else {
            hashCode3 = this.unknownFieldData.hashCode();
        }
        // Combines the class seed, timestamp, duration, count, title, label and unknown data in
        // that order, each step as h × 31 + value.
        return (hashCode2 + (hashCode + (((n2 + n * 31) * 31 + n3) * 31 + count) * 31) * 31) * 31 + hashCode3;
    }
}
