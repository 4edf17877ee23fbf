/*
 * Encodes a value entry as a protobuf nano message with an int32 number, a text string and one
 * nested ParamMessage in fields 1 to 3, each null when absent. mergeFrom overwrites the scalars.
 * The nested message, by contrast, is created the first time field 3 appears and merged into on
 * each later field-3 record, so several partial records combine into one. emptyArray supplies a
 * lazily created zero-length array shared by all callers. equals and hashCode delegate to the
 * nested message's own equals and hashCode.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ValueEntry extends ExtendableMessageNano<ValueEntry> {
    /**
     * volatile, so the double-checked creation in emptyArray publishes the finished array to other
     * threads.
     */
    private static volatile ValueEntry[] cachedEmpty;
    public Integer number = null;
    public String text = null;
    public ParamMessage nested = null;

    public ValueEntry() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Checks once without the lock and again inside InternalNano.LAZY_INIT_LOCK, so at most one
     * array is ever stored and returned.
     */
    public static ValueEntry[] emptyArray() {
        if (ValueEntry.cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (ValueEntry.cachedEmpty == null) {
                    ValueEntry.cachedEmpty = new ValueEntry[0];
                }
            }
        }
        return ValueEntry.cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.number != null) {
            // Example: number 1 adds 2 bytes, while number -1 adds 11, a tag byte plus ten varint
            // bytes from sign extension.
            size += CodedOutputByteBufferNano.computeInt32Size(1, (int) this.number);
        }
        if (this.text != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.text);
        }
        if (this.nested != null) {
            // Covers the tag, the length prefix and the nested message's own serialized size.
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.nested);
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
                    this.number = protoReader.readInt32();
                    continue;
                }
                case 18: {
                    this.text = protoReader.readString();
                    continue;
                }
                case 26: {
                    // Because the message is created only when null, a second field-3 record
                    // merges into the existing one instead of replacing it. Setting nested to null
                    // before parsing gives a fresh message.
                    if (this.nested == null) {
                        this.nested = new ParamMessage();
                    }
                    // readMessage bounds the nested parse to the record's length prefix, so the
                    // nested loop stops at that record's end.
                    protoReader.readMessage(this.nested);
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.number != null) {
            protoWriter.writeInt32(1, (int) this.number);
        }
        if (this.text != null) {
            protoWriter.writeString(2, this.text);
        }
        if (this.nested != null) {
            // Written in field order after number and text, matching computeSerializedSize;
            // super.writeTo then adds the unknown data.
            protoWriter.writeMessage(3, this.nested);
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (o == this) {
            return result;
        }
        if (!(o instanceof ValueEntry)) {
            return false;
        }
        final ValueEntry valueEntry = (ValueEntry) o;
        checkNumber: {
            if (this.number != null) {
                if (this.number.equals(valueEntry.number)) {
                    break checkNumber;
                }
            }
            else if (valueEntry.number == null) {
                break checkNumber;
            }
            return false;
        }
        checkText: {
            if (this.text != null) {
                if (this.text.equals(valueEntry.text)) {
                    break checkText;
                }
            }
            else if (valueEntry.text == null) {
                break checkText;
            }
            return false;
        }
        checkNested: {
            if (this.nested != null) {
                // Relies on ParamMessage's own equals for the nested comparison.
                if (this.nested.equals(valueEntry.nested)) {
                    break checkNested;
                }
            }
            else if (valueEntry.nested == null) {
                break checkNested;
            }
            return false;
        }
        // Null and empty unknownFieldData compare equal, matching the 0 that hashCode adds for
        // both.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (valueEntry.unknownFieldData == null || valueEntry.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(valueEntry.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Mixes number, text, the nested hash and the unknown data with a factor of 31 between
        // each; a null field adds 0. With everything null the result is (h + 527) * 31^4, where h
        // is the class-name hash.
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        int numberHash;
        if (this.number == null) {
            numberHash = 0;
        }
        else {
            numberHash = this.number;
        }
        final int afterNumber = (numberHash + base) * 31;
        int textHash;
        if (this.text == null) {
            textHash = 0;
        }
        else {
            textHash = this.text.hashCode();
        }
        final int afterText = textHash + afterNumber;
        int nestedHash;
        if (this.nested == null) {
            nestedHash = 0;
        }
        else {
            nestedHash = this.nested.hashCode();
        }
        return (afterText * 31 + nestedHash) * 31
                + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
