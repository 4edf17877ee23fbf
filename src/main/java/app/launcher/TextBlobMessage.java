/*
 * Protocol buffer nano message holding two strings (fields 1 and 2) and a byte payload (field 3).
 * writeTo and computeSerializedSize skip the same defaults: a null or empty string, and a payload
 * equal in content to the shared empty array. This keeps the reported size equal to the bytes
 * written. equals and hashCode treat the payload by content, not by array identity.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class TextBlobMessage extends ExtendableMessageNano<TextBlobMessage> {
    /**
     * Public and mutable. It starts as WireFormatNano.EMPTY_BYTES, and any zero-length array
     * counts as absent because the check compares contents.
     */
    public byte[] payload;
    public String primaryText;
    public String secondaryText;

    public TextBlobMessage() {
        this.primaryText = "";
        this.secondaryText = "";
        this.payload = WireFormatNano.EMPTY_BYTES;
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.primaryText != null && !this.primaryText.equals("")) {
            protoWriter.writeString(1, this.primaryText);
        }
        if (this.secondaryText != null && !this.secondaryText.equals("")) {
            protoWriter.writeString(2, this.secondaryText);
        }
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            final byte[] payload = this.payload;
            // The bytes field is written by hand: the tag with wire type 2 (26 for field 3), then
            // a varint length, then the raw bytes.
            protoWriter.writeTag(3, 2);
            protoWriter.writeRawVarint32(payload.length);
            protoWriter.writeRawBytes(payload);
        }
        super.writeTo(protoWriter);
    }

    @Override
    protected final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.primaryText != null && !this.primaryText.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.primaryText);
        }
        if (this.secondaryText != null && !this.secondaryText.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.secondaryText);
        }
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            final byte[] payload = this.payload;
            final int computeTagSize = CodedOutputByteBufferNano.computeTagSize(3);
            final int computeRawVarint32Size = CodedOutputByteBufferNano.computeRawVarint32Size(payload.length);
            // Must match what writeTo emits. For a 300-byte payload the tag takes 1 byte and the
            // varint 300 takes 2, so the field adds 303.
            computeSerializedSize += computeTagSize + (payload.length + computeRawVarint32Size);
        }
        return computeSerializedSize;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
        Label_0305:
            while (true) {
                // Tags 10, 18 and 26 are fields 1, 2 and 3 with wire type 2. Tag 0 ends the input.
                // Unmatched tags go to storeUnknownField, whose false return for an end-group tag
                // also stops parsing.
                final int tag = protoReader.readTag();
                switch (tag) {
                    default:
                        if (super.storeUnknownField(protoReader, tag)) {
                            continue;
                        }
                        break Label_0305;
                    case 0:
                        break;
                    case 10:
                        this.primaryText = protoReader.readString();
                        continue;
                    case 18:
                        this.secondaryText = protoReader.readString();
                        continue;
                    case 26:
                        // A negative length or one past the reader's limit is rejected; zero length
                        // gives the shared empty array, so writeTo still skips the field. The
                        // payload is copied out of the reader buffer.
                        this.payload = protoReader.readBytes();
                        continue;
                }
                break;
            }
            break;
        }
        return this;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else {
            if (!(o instanceof TextBlobMessage)) {
                return false;
            }
            final TextBlobMessage textBlobMessage = (TextBlobMessage) o;
            if (this.primaryText == null) {
                if (textBlobMessage.primaryText != null) {
                    return false;
                }
            } else if (!this.primaryText.equals(textBlobMessage.primaryText)) {
                return false;
            }
            if (this.secondaryText == null) {
                if (textBlobMessage.secondaryText != null) {
                    return false;
                }
            } else if (!this.secondaryText.equals(textBlobMessage.secondaryText)) {
                return false;
            }
            // Arrays.equals compares content, so two separate arrays with the same bytes count as
            // equal.
            if (!Arrays.equals(this.payload, textBlobMessage.payload)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                return textBlobMessage.unknownFieldData == null || textBlobMessage.unknownFieldData.isEmpty();
            }
            return this.unknownFieldData.equals(textBlobMessage.unknownFieldData);
        }
    }

    /**
     * Folds primaryText, secondaryText, the payload's content hash and the unknown data as h × 31
     * + value, seeded by the class-name hash plus 527. Hashing the payload by content keeps the
     * result consistent with equals.
     */
    @Override
    public final int hashCode() {
        return ((((this.secondaryText == null) ? 0 : this.secondaryText.hashCode()) + (((this.primaryText == null) ? 0 : this.primaryText.hashCode()) + (this.getClass().getName().hashCode() + 527) * 31) * 31) * 31 + Arrays.hashCode(this.payload)) * 31 + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
