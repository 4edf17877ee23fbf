/*
 * Holds one batch as a protobuf message with three fields: an optional int32 sequence (field 1),
 * repeated ValueEntry items (field 2) and repeated EventMessage events (field 3).
 * computeSerializedSize and writeTo walk the fields in the same order and skip the same null
 * values, so the predicted size matches the bytes written. mergeFrom reads tags until the input
 * ends and appends repeated entries after any already present, so merging two inputs accumulates
 * their items and events. equals and hashCode cover every field plus the unknown field data kept
 * by the superclass.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BatchMessage extends ExtendableMessageNano<BatchMessage> {
    /**
     * Shared zero-length array, created once by emptyArray and then handed out to every caller, so
     * empty repeated fields need no new allocation.
     */
    private static volatile BatchMessage[] emptyCache;
    /**
     * Null means the field is absent, so it is neither counted nor written; the boxed Integer
     * keeps that apart from an explicit zero.
     */
    public Integer sequence = null;
    /**
     * Starts as the shared empty array; null elements are skipped when sizing and writing.
     */
    public ValueEntry[] items = ValueEntry.emptyArray();
    public EventMessage[] events = EventMessage.emptyArray();

    public BatchMessage() {
        // A cached size of -1 marks the size as not yet computed.
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the array exists, and the
     * second check inside the lock stops two racing threads from each creating one.
     */
    public static BatchMessage[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new BatchMessage[0];
                }
            }
        }
        return emptyCache;
    }

    @Override
    protected final int computeSerializedSize() {
        // The superclass size covers stored unknown fields, which writeTo also emits at the end.
        int size = super.computeSerializedSize();
        if (this.sequence != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.sequence.intValue());
        }
        // Each non-null element adds its tag, length prefix and body; null slots add nothing.
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                ValueEntry valueEntry = this.items[i];
                if (valueEntry != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, valueEntry);
                }
            }
        }
        if (this.events != null && this.events.length > 0) {
            for (int j = 0; j < this.events.length; j++) {
                EventMessage eventMessage = this.events[j];
                if (eventMessage != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, eventMessage);
                }
            }
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag combines field number and wire type: 8 is field 1 as a varint, and 18 and 26
            // are fields 2 and 3 as length-delimited data.
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 marks the end of input; leaving the switch reaches the return.
                case 0:
                    break;
                case 8:
                    this.sequence = input.readInt32();
                    continue;
                case 18:
                    // Counts the run of consecutive field-2 entries ahead, so the array grows once
                    // per run rather than once per entry.
                    int itemCount = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int length = this.items == null ? 0 : this.items.length;
                    // New entries go after the existing ones: with 2 items already held and a run
                    // of 3, the array has length 5 and positions 2 to 4 are filled here.
                    ValueEntry[] valueEntryArr = new ValueEntry[(itemCount + length)];
                    if (length != 0) {
                        System.arraycopy(this.items, 0, valueEntryArr, 0, length);
                    }
                    // Every entry but the last is followed by readTag, which consumes the field-2
                    // tag known to start the next entry; the last entry leaves the following tag
                    // for the outer loop.
                    while (length < valueEntryArr.length - 1) {
                        valueEntryArr[length] = new ValueEntry();
                        input.readMessage(valueEntryArr[length]);
                        input.readTag();
                        length++;
                    }
                    valueEntryArr[length] = new ValueEntry();
                    input.readMessage(valueEntryArr[length]);
                    this.items = valueEntryArr;
                    continue;
                case 26:
                    int eventCount = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int length2 = this.events == null ? 0 : this.events.length;
                    EventMessage[] eventMessageArr = new EventMessage[(eventCount + length2)];
                    if (length2 != 0) {
                        System.arraycopy(this.events, 0, eventMessageArr, 0, length2);
                    }
                    while (length2 < eventMessageArr.length - 1) {
                        eventMessageArr[length2] = new EventMessage();
                        input.readMessage(eventMessageArr[length2]);
                        input.readTag();
                        length2++;
                    }
                    eventMessageArr[length2] = new EventMessage();
                    input.readMessage(eventMessageArr[length2]);
                    this.events = eventMessageArr;
                    continue;
                // Other tags are kept as unknown field data; when storeUnknownField returns false,
                // parsing stops and returns this.
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        break;
                    } else {
                        continue;
                    }
            }
            return this;
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields go out in ascending number order, followed by the unknown fields the superclass
        // holds.
        if (this.sequence != null) {
            output.writeInt32(1, this.sequence.intValue());
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                ValueEntry valueEntry = this.items[i];
                if (valueEntry != null) {
                    output.writeMessage(2, valueEntry);
                }
            }
        }
        if (this.events != null && this.events.length > 0) {
            for (int j = 0; j < this.events.length; j++) {
                EventMessage eventMessage = this.events[j];
                if (eventMessage != null) {
                    output.writeMessage(3, eventMessage);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BatchMessage)) {
            return false;
        }
        BatchMessage batchMessage = (BatchMessage) obj;
        if (this.sequence == null) {
            if (batchMessage.sequence != null) {
                return false;
            }
        } else if (!this.sequence.equals(batchMessage.sequence)) {
            return false;
        }
        // The library helper compares the arrays by content, not by reference.
        if (!InternalNano.equals(this.items, batchMessage.items)) {
            return false;
        }
        if (!InternalNano.equals(this.events, batchMessage.events)) {
            return false;
        }
        // Null and empty unknownFieldData count as equal, on either side.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (batchMessage.unknownFieldData != null && !batchMessage.unknownFieldData.isEmpty()) {
                result = false;
            }
            return result;
        }
        result = this.unknownFieldData.equals(batchMessage.unknownFieldData);
        return result;
    }

    @Override
    public final int hashCode() {
        int unknownFieldsHash = 0;
        // Starts from the class name hash, then folds in each field with multiplier 31. Empty
        // unknownFieldData hash like null, which keeps this consistent with equals.
        int sequenceHash = (this.sequence == null ? 0 : this.sequence.hashCode()) + ((getClass().getName().hashCode() + 527) * 31);
        int itemsHash = InternalNano.hashCode(this.items) + (sequenceHash * 31);
        int eventsHash = (itemsHash * 31) + InternalNano.hashCode(this.events);
        // With no unknown data the result is eventsHash * 31 plus 0.
        int result = eventsHash * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            unknownFieldsHash = this.unknownFieldData.hashCode();
        }
        return result + unknownFieldsHash;
    }
}
