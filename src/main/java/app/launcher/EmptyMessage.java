/*
 * Protocol buffer nano message with no fields. Parsing keeps every field it sees as unknown data,
 * and equality and hashing depend only on that data, counting null and empty as the same.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class EmptyMessage extends ExtendableMessageNano<EmptyMessage> {

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed.
     */
    public EmptyMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
        Label_0269:
            while (true) {
                // Tag 0 means the input is used up. Any other tag goes to storeUnknownField, and a
                // false return from it (an end-group tag) also ends parsing.
                int tag = input.readTag();
                switch (tag) {
                    default:
                        if (super.storeUnknownField(input, tag)) {
                            continue;
                        }
                        break Label_0269;
                    case 0:
                        break;
                }
                break;
            }
            break;
        }
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EmptyMessage)) {
            return false;
        }
        EmptyMessage other = (EmptyMessage) obj;
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
        } else {
            return this.unknownFieldData.equals(other.unknownFieldData);
        }
    }

    @Override
    public final int hashCode() {
        // The seed 527 is 17 × 31. Null and empty unknown data both add 0, which matches equals.
        return ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode()) + ((this.getClass().getName().hashCode() + 527) * 31);
    }
}
