/*
 * Protocol buffer nano message with an enum time type (field 1) and two 64-bit millisecond values
 * (fields 2 and 3). The time type accepts only 1, 2 or 3 and defaults to 3, which is never
 * written. mergeFrom keeps any other enum value as unknown data, so writeTo still emits it through
 * the superclass. equals and hashCode cover the three fields plus unknown data.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public final class TimedIntervalMessage extends ExtendableMessageNano<TimedIntervalMessage> {
    private long endMillis;
    private long startMillis;
    private int timeType;

    public TimedIntervalMessage() {
        // 3 is the default time type. computeSerializedSize and writeTo leave it out, so an
        // explicit 3 and an unset field serialize the same way.
        this.timeType = 3;
        this.startMillis = 0;
        this.endMillis = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final TimedIntervalMessage mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
    Label_0111_Outer:
        while (true) {
            while (true) {
                // The loop ends only on tag 0 (end of input) or on an end-group tag, which makes
                // storeUnknownField return false. Every known tag goes on to the next read.
                final int tag = protoReader.readTag();
                switch (tag) {
                    default:
                        if (super.storeUnknownField(protoReader, tag)) {
                            continue Label_0111_Outer;
                        }
                        return this;
                    case 0:
                        return this;
                    case 8:
                        // The position is taken after the tag and before the value, so a rejected
                        // value can be read again.
                        final int position = protoReader.getPosition();
                        try {
                            final int int32 = protoReader.readInt32();
                            // Values 1 to 3 are stored. Any other value, such as 7, throws "7 is
                            // not a valid enum TimeType" to reach the catch below, and timeType
                            // keeps its previous value.
                            switch (int32) {
                                default: {
                                    final StringBuilder sb = new StringBuilder(40);
                                    sb.append(int32);
                                    sb.append(" is not a valid enum TimeType");
                                    throw new IllegalArgumentException(sb.toString());
                                }
                                case 1:
                                case 2:
                                case 3: {
                                    this.timeType = int32;
                                    continue Label_0111_Outer;
                                }
                            }
                        }
                        catch (IllegalArgumentException ex) {
                            // Unknown enum value: rewind and keep it as an unknown field.
                            protoReader.rewindToPosition(position);
                            this.storeUnknownField(protoReader, tag);
                            continue Label_0111_Outer;
                        }
                    case 16:
                        this.startMillis = protoReader.readInt64();
                        continue Label_0111_Outer;
                    case 24:
                        this.endMillis = protoReader.readInt64();
                        continue;
                }
            }
        }
    }

    @Override
    protected final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.timeType != 3) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.timeType);
        }
        if (this.startMillis != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(2, this.startMillis);
        }
        if (this.endMillis != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(3, this.endMillis);
        }
        return computeSerializedSize;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.timeType != 3) {
            protoWriter.writeInt32(1, this.timeType);
        }
        if (this.startMillis != 0) {
            protoWriter.writeInt64(2, this.startMillis);
        }
        if (this.endMillis != 0) {
            protoWriter.writeInt64(3, this.endMillis);
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TimedIntervalMessage)) {
            return false;
        } else {
            final TimedIntervalMessage timedIntervalMessage = (TimedIntervalMessage) o;
            // Fields are compared as raw values. An out-of-range time type kept as unknown data
            // affects equality only through unknownFieldData.
            if (this.timeType != timedIntervalMessage.timeType) {
                return false;
            }
            if (this.startMillis != timedIntervalMessage.startMillis) {
                return false;
            }
            if (this.endMillis != timedIntervalMessage.endMillis) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                return timedIntervalMessage.unknownFieldData == null || timedIntervalMessage.unknownFieldData.isEmpty();
            }
            return this.unknownFieldData.equals(timedIntervalMessage.unknownFieldData);
        }
    }

    @Override
    public final int hashCode() {
        final int n = this.getClass().getName().hashCode() + 527;
        final int timeType = this.timeType;
        // Each long is folded by xoring its high and low halves: 0x0000000200000005 gives 2 ^ 5 =
        // 7.
        final int n2 = (int) (this.startMillis ^ this.startMillis >>> 32);
        final int n3 = (int) (this.endMillis ^ this.endMillis >>> 32);
        int hashCode;
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            hashCode = 0;
        } else {
            hashCode = this.unknownFieldData.hashCode();
        }
        // The order is class seed, timeType, startMillis, endMillis, then unknown data, each step
        // as h × 31 + value.
        return (n3 + (n2 + (timeType + n * 31) * 31) * 31) * 31 + hashCode;
    }
}
