package app.launcher;

import java.io.IOException;

/**
 * Message with no declared fields; whatever is parsed is held as unknown fields.
 */
public final class EmptyMessage extends ProtoMessage<EmptyMessage> {

    public EmptyMessage() {
        this.unknownFields = null;
        this.cachedSize = -1;
    }

    @Override
    public final ProtoMessageBase parseFrom(ProtoReader input) throws IOException {
        while (true) {
        Label_0269:
            while (true) {
                // Tag 0 ends input. Any other tag goes to the base class, and a false return stops
                // parsing.
                int tag = input.readTag();
                switch (tag) {
                    default:
                        if (super.parseUnknownField(input, tag)) {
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
        // Null and empty unknown fields are treated alike, so a parsed empty message equals a new
        // one.
        if (this.unknownFields == null || this.unknownFields.isEmpty()) {
            return other.unknownFields == null || other.unknownFields.isEmpty();
        } else {
            return this.unknownFields.equals(other.unknownFields);
        }
    }

    @Override
    public final int hashCode() {
        // Empty unknown fields add 0, matching equals.
        return ((this.unknownFields == null || this.unknownFields.isEmpty()) ? 0 : this.unknownFields.hashCode()) + ((this.getClass().getName().hashCode() + 527) * 31);
    }
}
