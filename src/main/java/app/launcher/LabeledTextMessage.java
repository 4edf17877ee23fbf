/*
 * Protocol buffer nano message with three optional strings: title, subtitle and footer, as fields
 * 1, 2 and 3. computeSerializedSize and writeTo skip the same fields, those that are null or
 * empty, so the reported size matches the bytes written; the two must change together. mergeFrom
 * reads those three tags and keeps anything else as unknown data, which writeTo emits again after
 * the known fields.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class LabeledTextMessage extends ExtendableMessageNano<LabeledTextMessage> {
    /**
     * All three start as empty strings; an empty value is never written and reads back as empty.
     */
    private String footer;
    private String subtitle;
    private String title;

    public LabeledTextMessage() {
        this.title = "";
        this.subtitle = "";
        this.footer = "";
        this.unknownFieldData = null;
        // -1 marks the cached serialized size as not yet computed.
        this.cachedSize = -1;
    }

    /**
     * Each present field costs its tag, a length varint and the UTF-8 bytes, so a five-character
     * ASCII title adds 1 + 1 + 5 = 7 bytes.
     */
    @Override
    protected final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.title != null && !this.title.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.title);
        }
        if (this.subtitle != null && !this.subtitle.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.subtitle);
        }
        if (this.footer != null && !this.footer.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.footer);
        }
        return computeSerializedSize;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
        Label_0300:
            while (true) {
                // Tags are field number × 8 + wire type 2 (length-delimited): 10, 18 and 26 are
                // fields 1, 2 and 3. A later occurrence of the same field overwrites the earlier
                // one.
                final int tag = protoReader.readTag();
                switch (tag) {
                    default:
                        // Unmatched tags are kept as unknown data, including a known field number
                        // sent with another wire type. A false return (end-group tag) ends
                        // parsing, and so does tag 0.
                        if (super.storeUnknownField(protoReader, tag)) {
                            continue;
                        }
                        break Label_0300;
                    case 0:
                        break;
                    case 10:
                        this.title = protoReader.readString();
                        continue;
                    case 18:
                        this.subtitle = protoReader.readString();
                        continue;
                    case 26:
                        this.footer = protoReader.readString();
                        continue;
                }
                break;
            }
            break;
        }
        return this;
    }

    /**
     * Known fields are written in field-number order, before unknown data. A null field is not
     * written, so after a round trip it comes back as the empty string.
     */
    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.title != null && !this.title.equals("")) {
            protoWriter.writeString(1, this.title);
        }
        if (this.subtitle != null && !this.subtitle.equals("")) {
            protoWriter.writeString(2, this.subtitle);
        }
        if (this.footer != null && !this.footer.equals("")) {
            protoWriter.writeString(3, this.footer);
        }
        super.writeTo(protoWriter);
    }

    /**
     * Strings are compared null-safely. Unknown data counts as equal when both sides are null or
     * empty.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LabeledTextMessage)) {
            return false;
        } else {
            final LabeledTextMessage labeledTextMessage = (LabeledTextMessage) o;
            if (this.title == null) {
                if (labeledTextMessage.title != null) {
                    return false;
                }
            } else if (!this.title.equals(labeledTextMessage.title)) {
                return false;
            }
            if (this.subtitle == null) {
                if (labeledTextMessage.subtitle != null) {
                    return false;
                }
            } else if (!this.subtitle.equals(labeledTextMessage.subtitle)) {
                return false;
            }
            if (this.footer == null) {
                if (labeledTextMessage.footer != null) {
                    return false;
                }
            } else if (!this.footer.equals(labeledTextMessage.footer)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                return labeledTextMessage.unknownFieldData == null || labeledTextMessage.unknownFieldData.isEmpty();
            }
            return this.unknownFieldData.equals(labeledTextMessage.unknownFieldData);
        }
    }

    /**
     * Each part is folded in as h × 31 + value, starting from the class-name hash plus 527. Null
     * strings and null or empty unknown data add 0, so equal messages hash alike.
     */
    @Override
    public final int hashCode() {
        final int n = this.getClass().getName().hashCode() + 527;
        int hashCode;
        if (this.title == null) {
            hashCode = 0;
        } else {
            hashCode = this.title.hashCode();
        }
        int hashCode2;
        if (this.subtitle == null) {
            hashCode2 = 0;
        } else {
            hashCode2 = this.subtitle.hashCode();
        }
        int hashCode3;
        if (this.footer == null) {
            hashCode3 = 0;
        } else {
            hashCode3 = this.footer.hashCode();
        }
        int hashCode4;
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            hashCode4 = 0;
        } else {
            hashCode4 = this.unknownFieldData.hashCode();
        }
        return ((hashCode3 + (hashCode2 + (hashCode + n * 31) * 31) * 31) * 31) + hashCode4;
    }
}
