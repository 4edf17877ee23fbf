/*
 * Pairs a MatchRule key (field 1) with a ComparisonFilter value (field 2), plus an optional bool
 * flag (3) and string label (4), as a protobuf message with no repeated fields. Sizing and writing
 * cover the same non-null fields in field order, followed by unknown fields. When parsing, a
 * nested message seen again merges into the instance already held, while flag and label take the
 * last value read.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ParamMessage extends ExtendableMessageNano<ParamMessage> {
    private static volatile ParamMessage[] emptyCache;
    /**
     * Null means absent; parsing creates it on the first field-1 occurrence and merges later ones
     * into it.
     */
    public MatchRule key = null;
    public ComparisonFilter value = null;
    /**
     * Boxed so that absent (null) stays distinct from false.
     */
    public Boolean flag = null;
    public String label = null;

    public ParamMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public static ParamMessage[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new ParamMessage[0];
                }
            }
        }
        return emptyCache;
    }

    @Override
    protected final int computeSerializedSize() {
        // The superclass size covers unknown fields, which writeTo emits last.
        int size = super.computeSerializedSize();
        if (this.key != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.key);
        }
        if (this.value != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.value);
        }
        if (this.flag != null) {
            this.flag.booleanValue();
            // A bool takes its tag plus one byte
            size += CodedOutputByteBufferNano.computeTagSize(3) + 1;
        }
        // The label adds its tag, a length prefix and its UTF-8 bytes only when non-null.
        return this.label != null ? size + CodedOutputByteBufferNano.computeStringSize(4, this.label) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags here: 10 key, 18 value, 24 flag, 34 label; 0 ends the input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    break;
                case 10:
                    // Reusing the existing key lets repeated field-1 data merge rather than
                    // replace.
                    if (this.key == null) {
                        this.key = new MatchRule();
                    }
                    input.readMessage(this.key);
                    continue;
                case 18:
                    if (this.value == null) {
                        this.value = new ComparisonFilter();
                    }
                    input.readMessage(this.value);
                    continue;
                case 24:
                    // A repeated flag overwrites the earlier one, so the last one read wins.
                    this.flag = input.readBool();
                    continue;
                case 34:
                    this.label = input.readString();
                    continue;
                default:
                    // Unknown tags are stored; a false return ends parsing and returns this.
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
        // Writes fields 1 to 4 in the same order and under the same null checks as the size
        // computation.
        if (this.key != null) {
            output.writeMessage(1, this.key);
        }
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        if (this.flag != null) {
            output.writeBool(3, this.flag.booleanValue());
        }
        if (this.label != null) {
            output.writeString(4, this.label);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ParamMessage)) {
            return false;
        }
        ParamMessage paramMessage = (ParamMessage) obj;
        // Nested messages are compared through their own equals, which checks their fields in
        // turn.
        if (this.key == null) {
            if (paramMessage.key != null) {
                return false;
            }
        } else if (!this.key.equals(paramMessage.key)) {
            return false;
        }
        if (this.value == null) {
            if (paramMessage.value != null) {
                return false;
            }
        } else if (!this.value.equals(paramMessage.value)) {
            return false;
        }
        if (this.flag == null) {
            if (paramMessage.flag != null) {
                return false;
            }
        } else if (!this.flag.equals(paramMessage.flag)) {
            return false;
        }
        if (this.label == null) {
            if (paramMessage.label != null) {
                return false;
            }
        } else if (!this.label.equals(paramMessage.label)) {
            return false;
        }
        // An empty unknownFieldData equals a null one.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (paramMessage.unknownFieldData != null && !paramMessage.unknownFieldData.isEmpty()) {
                result = false;
            }
            return result;
        }
        result = this.unknownFieldData.equals(paramMessage.unknownFieldData);
        return result;
    }

    @Override
    public final int hashCode() {
        int unknownFieldsHash = 0;
        // Multiplier-31 hash seeded with the class name. Empty unknownFieldData contribute 0,
        // consistent with equals.
        int keyHash = (this.key == null ? 0 : this.key.hashCode()) + ((getClass().getName().hashCode() + 527) * 31);
        int valueHash = (this.value == null ? 0 : this.value.hashCode()) + (keyHash * 31);
        int flagHash = (this.flag == null ? 0 : this.flag.hashCode()) + (valueHash * 31);
        int labelHash = (this.label == null ? 0 : this.label.hashCode()) + (flagHash * 31);
        // With no unknown data the result is labelHash * 31 plus 0.
        int result = labelHash * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            unknownFieldsHash = this.unknownFieldData.hashCode();
        }
        return unknownFieldsHash + result;
    }
}
