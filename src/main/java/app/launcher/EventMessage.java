/*
 * Represents one event as a protobuf message: int32 level (field 1), string name (2), repeated
 * ParamMessage params (3), bool enabled (4) and a nested ComparisonFilter value (5). A null field
 * counts as absent and is neither sized nor written, and sizing and writing go through the fields
 * in the same order. mergeFrom overwrites scalar fields with the last value read, appends params
 * after existing ones, and merges a repeated value message into the object already held. equals
 * and hashCode compare all five fields plus unknown field data.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class EventMessage extends ExtendableMessageNano<EventMessage> {
    private static volatile EventMessage[] emptyCache;
    public Integer level = null;
    public String name = null;
    public ParamMessage[] params = ParamMessage.emptyArray();
    /**
     * Private, so only parsing in this class sets it; size, write, equals and hashCode read it.
     */
    private Boolean enabled = null;
    /**
     * Null means absent; when set it is written as a nested message under field 5.
     */
    public ComparisonFilter value = null;

    public EventMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public static EventMessage[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new EventMessage[0];
                }
            }
        }
        return emptyCache;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.level != null) {
            // A negative level costs ten bytes, since int32 varints are sign-extended to 64 bits.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.level.intValue());
        }
        if (this.name != null) {
            // The name adds its tag, a length prefix and its UTF-8 bytes; an empty string still
            // costs the tag and a zero length.
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        if (this.params != null && this.params.length > 0) {
            for (int i = 0; i < this.params.length; i++) {
                ParamMessage paramMessage = this.params[i];
                if (paramMessage != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, paramMessage);
                }
            }
        }
        if (this.enabled != null) {
            this.enabled.booleanValue();
            // A bool takes its tag plus one byte
            size += CodedOutputByteBufferNano.computeTagSize(4) + 1;
        }
        // A nested value adds its tag, a length prefix and its own serialized size.
        return this.value != null ? size + CodedOutputByteBufferNano.computeMessageSize(5, this.value) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags here: 8 level, 18 name, 26 params, 32 enabled, 42 value; 0 ends the input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    break;
                case 8:
                    // A repeated occurrence overwrites the earlier level, so the last one read
                    // wins.
                    this.level = input.readInt32();
                    continue;
                case 18:
                    this.name = input.readString();
                    continue;
                case 26:
                    // Counts the run of consecutive field-3 entries; the existing params are
                    // copied first and the new ones appended after them.
                    int paramCount = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int length = this.params == null ? 0 : this.params.length;
                    ParamMessage[] paramMessageArr = new ParamMessage[(paramCount + length)];
                    if (length != 0) {
                        System.arraycopy(this.params, 0, paramMessageArr, 0, length);
                    }
                    // All but the last entry are followed by readTag, which consumes the field-3
                    // tag between entries; the last leaves the next tag for the outer loop.
                    while (length < paramMessageArr.length - 1) {
                        paramMessageArr[length] = new ParamMessage();
                        input.readMessage(paramMessageArr[length]);
                        input.readTag();
                        length++;
                    }
                    paramMessageArr[length] = new ParamMessage();
                    input.readMessage(paramMessageArr[length]);
                    this.params = paramMessageArr;
                    continue;
                case 32:
                    this.enabled = input.readBool();
                    continue;
                case 42:
                    // An existing value object is reused, so a second field-5 occurrence merges
                    // into it instead of replacing it.
                    if (this.value == null) {
                        this.value = new ComparisonFilter();
                    }
                    input.readMessage(this.value);
                    continue;
                default:
                    // Unknown tags are stored; a false return from storeUnknownField ends parsing.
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
        if (this.level != null) {
            output.writeInt32(1, this.level.intValue());
        }
        if (this.name != null) {
            output.writeString(2, this.name);
        }
        if (this.params != null && this.params.length > 0) {
            for (int i = 0; i < this.params.length; i++) {
                ParamMessage paramMessage = this.params[i];
                if (paramMessage != null) {
                    output.writeMessage(3, paramMessage);
                }
            }
        }
        if (this.enabled != null) {
            // Writes the tag and a single 0 or 1 byte, matching the size counted above.
            output.writeBool(4, this.enabled.booleanValue());
        }
        if (this.value != null) {
            output.writeMessage(5, this.value);
        }
        // Unknown fields are written last, after field 5.
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EventMessage)) {
            return false;
        }
        EventMessage eventMessage = (EventMessage) obj;
        if (this.level == null) {
            if (eventMessage.level != null) {
                return false;
            }
        } else if (!this.level.equals(eventMessage.level)) {
            return false;
        }
        if (this.name == null) {
            if (eventMessage.name != null) {
                return false;
            }
        } else if (!this.name.equals(eventMessage.name)) {
            return false;
        }
        // Params are compared by content through the library helper.
        if (!InternalNano.equals(this.params, eventMessage.params)) {
            return false;
        }
        if (this.enabled == null) {
            if (eventMessage.enabled != null) {
                return false;
            }
        } else if (!this.enabled.equals(eventMessage.enabled)) {
            return false;
        }
        if (this.value == null) {
            if (eventMessage.value != null) {
                return false;
            }
        } else if (!this.value.equals(eventMessage.value)) {
            return false;
        }
        // Null and empty unknownFieldData are treated as equal.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (eventMessage.unknownFieldData != null && !eventMessage.unknownFieldData.isEmpty()) {
                result = false;
            }
            return result;
        }
        result = this.unknownFieldData.equals(eventMessage.unknownFieldData);
        return result;
    }

    @Override
    public final int hashCode() {
        int unknownFieldsHash = 0;
        // Each field is folded in with multiplier 31, starting from the class name hash. Empty
        // unknownFieldData add 0, as null does, matching equals.
        int levelHash = (this.level == null ? 0 : this.level.hashCode()) + ((getClass().getName().hashCode() + 527) * 31);
        int nameHash = (this.name == null ? 0 : this.name.hashCode()) + (levelHash * 31);
        int paramsHash = InternalNano.hashCode(this.params) + (nameHash * 31);
        int enabledHash = (this.enabled == null ? 0 : this.enabled.hashCode()) + (paramsHash * 31);
        int valueHash = (this.value == null ? 0 : this.value.hashCode()) + (enabledHash * 31);
        // With no unknown data the result is valueHash * 31 plus 0.
        int result = valueHash * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            unknownFieldsHash = this.unknownFieldData.hashCode();
        }
        return unknownFieldsHash + result;
    }
}
