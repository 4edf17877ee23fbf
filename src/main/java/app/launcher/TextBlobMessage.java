package app.launcher;

import java.io.IOException;
import java.util.Arrays;

/**
 * Message with strings in fields 1 and 2 and bytes in field 3. Null, "" and empty bytes are never
 * written, so they read back as defaults.
 */
public final class TextBlobMessage extends ProtoMessage<TextBlobMessage> {
    public byte[] payload;
    public String primaryText;
    public String secondaryText;

    public TextBlobMessage() {
        this.primaryText = "";
        this.secondaryText = "";
        this.payload = ProtoConstants.EMPTY_BYTES;
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(final ProtoWriter protoWriter) throws IOException {
        // Null and "" are both skipped on the wire, so either one parses back as "".
        if (this.primaryText != null && !this.primaryText.equals("")) {
            protoWriter.writeString(1, this.primaryText);
        }
        if (this.secondaryText != null && !this.secondaryText.equals("")) {
            protoWriter.writeString(2, this.secondaryText);
        }
        if (!Arrays.equals(this.payload, ProtoConstants.EMPTY_BYTES)) {
            final byte[] payload = this.payload;
            // Wire type 2 is length-delimited: the tag, then a varint length, then the raw bytes.
            protoWriter.writeTag(3, 2);
            protoWriter.writeRawVarint32(payload.length);
            protoWriter.writeRawBytes(payload);
        }
        super.writeTo(protoWriter);
    }

    @Override
    protected final int computeSerializedSize() {
        // Must count exactly what writeTo emits. Example: a primaryText of "ab" costs 1 tag byte +
        // 1 length byte + 2 = 4.
        int computeSerializedSize = super.computeSerializedSize();
        if (this.primaryText != null && !this.primaryText.equals("")) {
            computeSerializedSize += ProtoWriter.computeStringSize(1, this.primaryText);
        }
        if (this.secondaryText != null && !this.secondaryText.equals("")) {
            computeSerializedSize += ProtoWriter.computeStringSize(2, this.secondaryText);
        }
        if (!Arrays.equals(this.payload, ProtoConstants.EMPTY_BYTES)) {
            final byte[] payload = this.payload;
            final int computeTagSize = ProtoWriter.computeTagSize(3);
            final int computeRawVarint32Size = ProtoWriter.computeRawVarint32Size(payload.length);
            // Example: a 200-byte payload costs 1 tag byte + 2 length bytes + 200 = 203.
            computeSerializedSize += computeTagSize + (payload.length + computeRawVarint32Size);
        }
        return computeSerializedSize;
    }

    @Override
    public final ProtoMessageBase parseFrom(final ProtoReader protoReader) throws IOException {
        while (true) {
        Label_0305:
            while (true) {
                // A tag is (field << 3) | wire type, so 10, 18 and 26 are fields 1 to 3,
                // length-delimited. Tag 0 ends input.
                final int tag = protoReader.readTag();
                switch (tag) {
                    default:
                        // The base class keeps unknown tags. When it returns false, parsing stops.
                        if (super.parseUnknownField(protoReader, tag)) {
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
                        final int int32 = protoReader.readInt32();
                        // A length whose varint decodes as negative is rejected before any
                        // allocation.
                        if (int32 < 0) {
                            throw ProtoException.negativeSize();
                        }
                        // Zero length reuses the shared empty array, so writeTo still skips the
                        // field.
                        if (int32 == 0) {
                            this.payload = ProtoConstants.EMPTY_BYTES;
                            continue;
                        }
                        // Rejects lengths that run past the reader's limit.
                        if (int32 > protoReader.limit - protoReader.position) {
                            throw ProtoException.truncatedMessage();
                        }
                        final byte[] payload = new byte[int32];
                        // Copies out of the reader buffer, so the payload does not share it.
                        System.arraycopy(protoReader.buffer, protoReader.position, payload, 0, int32);
                        protoReader.position += int32;
                        this.payload = payload;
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
            if (!Arrays.equals(this.payload, textBlobMessage.payload)) {
                return false;
            }
            // A null unknown-field set and an empty one count as equal.
            if (this.unknownFields == null || this.unknownFields.isEmpty()) {
                return textBlobMessage.unknownFields == null || textBlobMessage.unknownFields.isEmpty();
            }
            return this.unknownFields.equals(textBlobMessage.unknownFields);
        }
    }

    @Override
    public final int hashCode() {
        // Fold order is class name, primaryText, secondaryText, payload, then unknown fields. Keep
        // it in step with equals.
        return ((((this.secondaryText == null) ? 0 : this.secondaryText.hashCode()) + (((this.primaryText == null) ? 0 : this.primaryText.hashCode()) + (this.getClass().getName().hashCode() + 527) * 31) * 31) * 31 + Arrays.hashCode(this.payload)) * 31 + ((this.unknownFields == null || this.unknownFields.isEmpty()) ? 0 : this.unknownFields.hashCode());
    }
}
