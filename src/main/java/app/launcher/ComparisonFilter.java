/*
 * Encodes one filter record as a protobuf nano message with five optional fields: an enum-coded
 * comparison type, an invert flag and three strings. A null field means absent.
 * computeSerializedSize, writeTo, equals and hashCode each skip or zero out null fields the same
 * way, so an unset field costs no bytes and does not affect equality. mergeFrom reads tagged
 * records in any order until the end of input, and later values of a field overwrite earlier ones.
 * Anything it does not recognise goes to the base class as unknown field data, which writeTo
 * writes back after the known fields.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ComparisonFilter extends ExtendableMessageNano<ComparisonFilter> {
    /**
     * mergeFrom only ever stores 0 to 4 here. Any other wire value is kept as unknown field data
     * instead, though callers may still assign other numbers directly to this public field.
     */
    public Integer comparisonType = null;
    public Boolean invert = null;
    public String pattern = null;
    public String label = null;
    public String text = null;

    public ComparisonFilter() {
        // A cachedSize of -1 marks the serialized size as not yet computed, so the base class
        // works it out when first asked. unknownFieldData stays null until mergeFrom meets an
        // unrecognised tag.
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Starts from the base class size, which covers stored unknown fields, so the total
        // matches what writeTo emits, including its final super.writeTo call. Example:
        // comparisonType 3 and pattern "abc" add 2 bytes (tag plus a one-byte varint) and 5 bytes
        // (tag, length 3, three bytes) to that base.
        int size = super.computeSerializedSize();
        if (this.comparisonType != null) {
            // A negative value would take ten varint bytes here, because int32 varints are
            // sign-extended to 64 bits.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.comparisonType);
        }
        if (this.invert != null) {
            this.invert.booleanValue();
            // A bool always takes one byte after its tag.
            size += CodedOutputByteBufferNano.computeTagSize(2) + 1;
        }
        if (this.pattern != null) {
            // The length counts UTF-8 bytes, so non-ASCII text adds more than one byte per
            // character.
            size += CodedOutputByteBufferNano.computeStringSize(3, this.pattern);
        }
        if (this.label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.label);
        }
        if (this.text != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.text);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
            // A tag is field number * 8 + wire type, so 8, 16, 26, 34 and 42 are fields 1 to 5.
            // readTag gives 0 at the end of the input or at the limit of an enclosing message.
            final int tag = protoReader.readTag();
            switch (tag) {
                default: {
                    // Unrecognised tags are copied into unknownFieldData so they survive a later
                    // writeTo. A false result from the base class ends the parse for this message.
                    if (!super.storeUnknownField(protoReader, tag)) {
                        return this;
                    }
                    continue;
                }
                case 0:
                    return this;
                case 8: {
                    // The position before the varint is saved so that an out-of-range value can be
                    // read again as raw unknown data.
                    final int position = protoReader.getPosition();
                    try {
                        final int value = protoReader.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.comparisonType = value;
                                continue;
                            default:
                                // This exception only signals the catch below and never leaves the
                                // method.
                                throw new IllegalArgumentException(new StringBuilder(46).append(value)
                                        .append(" is not a valid enum ComparisonType").toString());
                        }
                    }
                    catch (IllegalArgumentException ex) {
                        // An unknown enum value is kept as an unknown field.
                        protoReader.rewindToPosition(position);
                        // After the rewind the reader stands at the varint again, so it is stored
                        // under tag 8 and comparisonType keeps its previous value. Example: a wire
                        // value of 7 leaves comparisonType untouched, but the next writeTo still
                        // emits field 1 with 7 through super.writeTo.
                        this.storeUnknownField(protoReader, tag);
                        continue;
                    }
                }
                case 16: {
                    // A repeated scalar record overwrites the earlier one, so the last occurrence
                    // wins.
                    this.invert = protoReader.readBool();
                    continue;
                }
                case 26: {
                    this.pattern = protoReader.readString();
                    continue;
                }
                case 34: {
                    this.label = protoReader.readString();
                    continue;
                }
                case 42: {
                    this.text = protoReader.readString();
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        // Fields are written in field-number order and only when non-null, matching
        // computeSerializedSize piece for piece.
        if (this.comparisonType != null) {
            protoWriter.writeInt32(1, this.comparisonType);
        }
        if (this.invert != null) {
            protoWriter.writeBool(2, this.invert);
        }
        if (this.pattern != null) {
            protoWriter.writeString(3, this.pattern);
        }
        if (this.label != null) {
            protoWriter.writeString(4, this.label);
        }
        if (this.text != null) {
            protoWriter.writeString(5, this.text);
        }
        // Unknown fields are written last, after all known fields.
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (o == this) {
            return result;
        }
        if (!(o instanceof ComparisonFilter)) {
            return false;
        }
        final ComparisonFilter comparisonFilter = (ComparisonFilter) o;
        // Each labelled block breaks out when the field matches; a null matches only null, and any
        // other outcome falls through to return false.
        checkComparisonType: {
            if (this.comparisonType != null) {
                if (this.comparisonType.equals(comparisonFilter.comparisonType)) {
                    break checkComparisonType;
                }
            }
            else if (comparisonFilter.comparisonType == null) {
                break checkComparisonType;
            }
            return false;
        }
        checkInvert: {
            if (this.invert != null) {
                if (this.invert.equals(comparisonFilter.invert)) {
                    break checkInvert;
                }
            }
            else if (comparisonFilter.invert == null) {
                break checkInvert;
            }
            return false;
        }
        checkPattern: {
            if (this.pattern != null) {
                if (this.pattern.equals(comparisonFilter.pattern)) {
                    break checkPattern;
                }
            }
            else if (comparisonFilter.pattern == null) {
                break checkPattern;
            }
            return false;
        }
        checkLabel: {
            if (this.label != null) {
                if (this.label.equals(comparisonFilter.label)) {
                    break checkLabel;
                }
            }
            else if (comparisonFilter.label == null) {
                break checkLabel;
            }
            return false;
        }
        checkText: {
            if (this.text != null) {
                if (this.text.equals(comparisonFilter.text)) {
                    break checkText;
                }
            }
            else if (comparisonFilter.text == null) {
                break checkText;
            }
            return false;
        }
        // A null and an empty unknownFieldData count as equal, which agrees with hashCode adding 0
        // for both.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (comparisonFilter.unknownFieldData == null || comparisonFilter.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(comparisonFilter.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int unknownHash = 0;
        // Mixes 527, the class-name hash, comparisonType, invert, pattern, label, text and the
        // unknown data, multiplying by 31 between steps; a null field adds 0. With every field
        // null and no unknown data, the result is (h + 527) * 31^6, where h is the class-name
        // hash.
        int classHash = this.getClass().getName().hashCode();
        int typeHash;
        if (this.comparisonType == null) {
            typeHash = 0;
        }
        else {
            // The enum number serves directly as its hash.
            typeHash = this.comparisonType;
        }
        final int afterType = (typeHash + (classHash + 527) * 31) * 31;
        int invertHash;
        if (this.invert == null) {
            invertHash = 0;
        }
        else {
            invertHash = this.invert.hashCode();
        }
        final int afterInvert = (invertHash + afterType) * 31;
        int patternHash;
        if (this.pattern == null) {
            patternHash = 0;
        }
        else {
            patternHash = this.pattern.hashCode();
        }
        final int afterPattern = (patternHash + afterInvert) * 31;
        int labelHash;
        if (this.label == null) {
            labelHash = 0;
        }
        else {
            labelHash = this.label.hashCode();
        }
        final int afterLabel = (labelHash + afterPattern) * 31;
        int textHash;
        if (this.text == null) {
            textHash = 0;
        }
        else {
            textHash = this.text.hashCode();
        }
        final int afterText = textHash + afterLabel;
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            unknownHash = this.unknownFieldData.hashCode();
        }
        return afterText * 31 + unknownHash;
    }
}
