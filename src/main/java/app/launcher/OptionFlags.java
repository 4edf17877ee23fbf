/*
 * Encodes a named option as a protobuf nano message: a name string, two boolean flags and an int32
 * priority in fields 1 to 4, each null when absent. It has the same lazily created shared empty
 * array as NameValue, which RuleSet uses as the default for its flags list. computeSerializedSize
 * and writeTo must list the same fields in the same order, because the computed size becomes the
 * length prefix written for this message when a parent nests it. Unrecognised tags are kept as
 * unknown field data and written back after the four known fields.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class OptionFlags extends ExtendableMessageNano<OptionFlags> {
    /**
     * volatile, so the double-checked creation in emptyArray publishes the finished array to other
     * threads.
     */
    private static volatile OptionFlags[] cachedEmpty;
    public String name = null;
    public Boolean enabled = null;
    public Boolean required = null;
    public Integer priority = null;

    public OptionFlags() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Checks once without the lock and again inside InternalNano.LAZY_INIT_LOCK, so at most one
     * array is ever stored. The zero-length result has no slots, so sharing it between callers
     * shares no state.
     */
    public static OptionFlags[] emptyArray() {
        if (OptionFlags.cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (OptionFlags.cachedEmpty == null) {
                    OptionFlags.cachedEmpty = new OptionFlags[0];
                }
            }
        }
        return OptionFlags.cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.enabled != null) {
            this.enabled.booleanValue();
            // A bool always takes one byte after its tag.
            size += CodedOutputByteBufferNano.computeTagSize(2) + 1;
        }
        if (this.required != null) {
            this.required.booleanValue();
            // required is sized the same way: one tag byte plus one value byte.
            size += CodedOutputByteBufferNano.computeTagSize(3) + 1;
        }
        if (this.priority != null) {
            // Example: priority 5 adds 2 bytes, a tag and a one-byte varint. Values above 127 need
            // more varint bytes, and any negative priority takes ten, because int32 varints are
            // sign-extended.
            size += CodedOutputByteBufferNano.computeInt32Size(4, (int) this.priority);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(final CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
            // Tags 10, 16, 24 and 32 are fields 1 to 4. Any other tag, including field 4 arriving
            // with a different wire type, goes to unknown data.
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
                case 10: {
                    this.name = protoReader.readString();
                    continue;
                }
                case 16: {
                    this.enabled = protoReader.readBool();
                    continue;
                }
                case 24: {
                    this.required = protoReader.readBool();
                    continue;
                }
                case 32: {
                    // Any int32 is accepted; no range is enforced here.
                    this.priority = protoReader.readInt32();
                    continue;
                }
            }
        }
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.name != null) {
            protoWriter.writeString(1, this.name);
        }
        if (this.enabled != null) {
            // Fields are written in field-number order and only when non-null, matching
            // computeSerializedSize.
            protoWriter.writeBool(2, this.enabled);
        }
        if (this.required != null) {
            protoWriter.writeBool(3, this.required);
        }
        if (this.priority != null) {
            protoWriter.writeInt32(4, (int) this.priority);
        }
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean result = true;
        if (o == this) {
            return result;
        }
        if (!(o instanceof OptionFlags)) {
            return false;
        }
        final OptionFlags optionFlags = (OptionFlags) o;
        checkName: {
            if (this.name != null) {
                if (this.name.equals(optionFlags.name)) {
                    break checkName;
                }
            }
            else if (optionFlags.name == null) {
                break checkName;
            }
            return false;
        }
        checkEnabled: {
            if (this.enabled != null) {
                if (this.enabled.equals(optionFlags.enabled)) {
                    break checkEnabled;
                }
            }
            else if (optionFlags.enabled == null) {
                break checkEnabled;
            }
            return false;
        }
        checkRequired: {
            if (this.required != null) {
                if (this.required.equals(optionFlags.required)) {
                    break checkRequired;
                }
            }
            else if (optionFlags.required == null) {
                break checkRequired;
            }
            return false;
        }
        checkPriority: {
            if (this.priority != null) {
                if (this.priority.equals(optionFlags.priority)) {
                    break checkPriority;
                }
            }
            else if (optionFlags.priority == null) {
                break checkPriority;
            }
            return false;
        }
        // Null and empty unknownFieldData compare equal, matching the 0 that hashCode adds for
        // both.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (optionFlags.unknownFieldData == null || optionFlags.unknownFieldData.isEmpty()) {
                return true;
            }
            result = false;
        }
        else {
            result = this.unknownFieldData.equals(optionFlags.unknownFieldData);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Mixes name, enabled, required and priority in that order, then the unknown data,
        // multiplying by 31 between steps; a null field adds 0. Boolean.hashCode gives 1231 for
        // true and 1237 for false.
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        int nameHash;
        if (this.name == null) {
            nameHash = 0;
        }
        else {
            nameHash = this.name.hashCode();
        }
        final int afterName = (nameHash + base) * 31;
        int enabledHash;
        if (this.enabled == null) {
            enabledHash = 0;
        }
        else {
            enabledHash = this.enabled.hashCode();
        }
        final int afterEnabled = (enabledHash + afterName) * 31;
        int requiredHash;
        if (this.required == null) {
            requiredHash = 0;
        }
        else {
            requiredHash = this.required.hashCode();
        }
        final int afterRequired = (requiredHash + afterEnabled) * 31;
        int priorityHash;
        if (this.priority == null) {
            priorityHash = 0;
        }
        else {
            // The int value of priority serves as its own hash.
            priorityHash = this.priority;
        }
        return (priorityHash + afterRequired) * 31
                + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
