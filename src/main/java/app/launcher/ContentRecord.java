/*
 * Holds one record of optional numbers, strings and flags plus three lists of nested messages, and
 * converts it to and from the protocol buffer wire format through the nano runtime. A null field
 * means absent: computeSerializedSize and writeTo skip it, and mergeFrom sets only fields whose
 * tags appear in the input. computeSerializedSize and writeTo visit the same fields in the same
 * ascending field-number order, and the runtime uses the computed size as the length prefix and
 * buffer size for the written bytes. mergeFrom reads tags until 0, overwriting scalars and
 * appending to arrays, and keeps unrecognized tags in unknownFieldData. writeTo emits those bytes
 * last, and equals and hashCode compare them.
 */
package app.launcher;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Extending ExtendableMessageNano supplies unknownFieldData and storeUnknownField, so tags this
 * class does not declare survive a read-then-write round trip instead of being dropped.
 */
public final class ContentRecord extends ExtendableMessageNano<ContentRecord>
{
    /**
     * Volatile so that a thread passing the unsynchronized null check in emptyArray sees a fully
     * built array published by another thread.
     */
    private static volatile ContentRecord[] emptyCache;
    /**
     * Boxed fields keep presence apart from value: null is not written at all, while a set 0 or
     * empty string is still written with its tag.
     */
    public Integer version = null;
    /**
     * Array fields start as the shared zero-length arrays and grow only by replacement in
     * mergeFrom; a null element in any of the three arrays is skipped when sizing and writing.
     */
    public RecordItem[] items = RecordItem.emptyArray();
    public TypedValueMessage[] entries = TypedValueMessage.emptyArray();
    /**
     * The time and count fields are int64 varints; declaration order does not follow field
     * numbers, so updatedAt below is written as field 26, after locale, not beside createdAt.
     */
    public Long startTime = null;
    public Long endTime = null;
    public Long createdAt = null;
    public Long updatedAt = null;
    public Long expiresAt = null;
    public String title = null;
    public String summary = null;
    public String author = null;
    public String url = null;
    public Integer priority = null;
    public String category = null;
    public String description = null;
    public String label = null;
    public Long sizeBytes = null;
    public Long lastModified = null;
    public String mimeType = null;
    /**
     * Booleans use varint wire type 0 and always take a single value byte on the wire.
     */
    public Boolean enabled = null;
    public String tag = null;
    public Long ownerId = null;
    public Integer state = null;
    public String region = null;
    public String locale = null;
    public Boolean archived = null;
    public RecordAttachment[] attachments = RecordAttachment.emptyArray();
    public String notes = null;
    public Integer weight = null;
    /**
     * Private, so only code in this class reads or sets flags and level, yet both are still sized,
     * written, parsed, compared and hashed as fields 32 and 33.
     */
    private Integer flags = null;
    private Integer level = null;
    public String path = null;
    public Long deadline = null;
    public Long offset = null;
    public String comment = null;

    /**
     * Returns one shared zero-length array, created on first use; because it has no slots, sharing
     * it among callers cannot leak state.
     */
    public static ContentRecord[] emptyArray() {
        if (emptyCache == null) {
            Object object = InternalNano.LAZY_INIT_LOCK;
            synchronized (object) {
                // Checked again under the library-wide lock because another thread may have
                // created the array between the first check and acquiring the lock.
                if (emptyCache == null) {
                    emptyCache = new ContentRecord[0];
                }
            }
        }
        return emptyCache;
    }

    /**
     * unknownFieldData starts null, meaning no unknown tags yet, and cachedSize -1 tells the
     * MessageNano base that no size has been computed for this instance.
     */
    public ContentRecord() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int n;
        // The base class contributes the bytes of the stored unknown fields, which writeTo appends
        // at the end.
        n = super.computeSerializedSize();
        if (this.version != null) {
            // Example: version 1 costs one tag byte plus one value byte, 2 in all; a negative
            // int32 is sign-extended to a 10-byte varint, so version -1 costs 11.
            n += CodedOutputByteBufferNano.computeInt32Size(1, this.version.intValue());
        }
        if (this.items != null && this.items.length > 0) {
            // Each element gets its own tag and length prefix, so three non-null items add three
            // separate message sizes, not one packed block.
            for (int n2 = 0; n2 < this.items.length; ++n2) {
                RecordItem recordItem = this.items[n2];
                if (recordItem == null) continue;
                n += CodedOutputByteBufferNano.computeMessageSize(2, recordItem);
            }
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int n2 = 0; n2 < this.entries.length; ++n2) {
                TypedValueMessage typedValueMessage = this.entries[n2];
                if (typedValueMessage == null) continue;
                n += CodedOutputByteBufferNano.computeMessageSize(3, typedValueMessage);
            }
        }
        if (this.startTime != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(4, this.startTime.longValue());
        }
        if (this.endTime != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(5, this.endTime.longValue());
        }
        if (this.createdAt != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(6, this.createdAt.longValue());
        }
        if (this.expiresAt != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(7, this.expiresAt.longValue());
        }
        if (this.title != null) {
            n += CodedOutputByteBufferNano.computeStringSize(8, this.title);
        }
        if (this.summary != null) {
            n += CodedOutputByteBufferNano.computeStringSize(9, this.summary);
        }
        if (this.author != null) {
            n += CodedOutputByteBufferNano.computeStringSize(10, this.author);
        }
        if (this.url != null) {
            n += CodedOutputByteBufferNano.computeStringSize(11, this.url);
        }
        if (this.priority != null) {
            n += CodedOutputByteBufferNano.computeInt32Size(12, this.priority.intValue());
        }
        if (this.category != null) {
            n += CodedOutputByteBufferNano.computeStringSize(13, this.category);
        }
        if (this.description != null) {
            n += CodedOutputByteBufferNano.computeStringSize(14, this.description);
        }
        if (this.label != null) {
            // Field 16 is the first whose tag (16 shifted left 3 bits = 128 or more) needs a
            // two-byte varint, so every field from here on pays two tag bytes.
            n += CodedOutputByteBufferNano.computeStringSize(16, this.label);
        }
        if (this.sizeBytes != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(17, this.sizeBytes.longValue());
        }
        if (this.lastModified != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(18, this.lastModified.longValue());
        }
        if (this.mimeType != null) {
            n += CodedOutputByteBufferNano.computeStringSize(19, this.mimeType);
        }
        if (this.enabled != null) {
            this.enabled.booleanValue();
            // The value byte is counted as a constant 1; field 20 needs a two-byte tag, so a
            // present enabled flag adds 3 bytes whether it is true or false.
            n += CodedOutputByteBufferNano.computeTagSize(20) + 1;
        }
        if (this.tag != null) {
            n += CodedOutputByteBufferNano.computeStringSize(21, this.tag);
        }
        if (this.ownerId != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(22, this.ownerId.longValue());
        }
        if (this.state != null) {
            n += CodedOutputByteBufferNano.computeInt32Size(23, this.state.intValue());
        }
        if (this.region != null) {
            n += CodedOutputByteBufferNano.computeStringSize(24, this.region);
        }
        if (this.locale != null) {
            n += CodedOutputByteBufferNano.computeStringSize(25, this.locale);
        }
        if (this.updatedAt != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(26, this.updatedAt.longValue());
        }
        if (this.archived != null) {
            this.archived.booleanValue();
            // Same rule as enabled: two tag bytes for field 28 plus one value byte, so 3 bytes in
            // all.
            n += CodedOutputByteBufferNano.computeTagSize(28) + 1;
        }
        if (this.attachments != null && this.attachments.length > 0) {
            for (int n2 = 0; n2 < this.attachments.length; ++n2) {
                RecordAttachment recordAttachment = this.attachments[n2];
                if (recordAttachment == null) continue;
                n += CodedOutputByteBufferNano.computeMessageSize(29, recordAttachment);
            }
        }
        if (this.notes != null) {
            n += CodedOutputByteBufferNano.computeStringSize(30, this.notes);
        }
        if (this.weight != null) {
            n += CodedOutputByteBufferNano.computeInt32Size(31, this.weight.intValue());
        }
        if (this.flags != null) {
            n += CodedOutputByteBufferNano.computeInt32Size(32, this.flags.intValue());
        }
        if (this.level != null) {
            n += CodedOutputByteBufferNano.computeInt32Size(33, this.level.intValue());
        }
        if (this.path != null) {
            n += CodedOutputByteBufferNano.computeStringSize(34, this.path);
        }
        if (this.deadline != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(35, this.deadline.longValue());
        }
        if (this.offset != null) {
            n += CodedOutputByteBufferNano.computeInt64Size(36, this.offset.longValue());
        }
        if (this.comment != null) {
            n += CodedOutputByteBufferNano.computeStringSize(37, this.comment);
        }
        // The total includes every tag, length prefix and value, but no outer length prefix for
        // this message itself; a caller nesting it adds that.
        return n;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoReader) throws IOException {
        while (true) {
            // A tag packs the field number and wire type as number times 8 plus type, so the
            // switch cases below are tags, not field numbers.
            int n = protoReader.readTag();
            switch (n) {
                // Tag 0 marks the end of the input.
                case 0: {
                    return this;
                }
                // 8 is field 1 with wire type 0 (varint); the same field number sent with another
                // wire type misses this case and is kept as unknown data.
                case 8: {
                    this.version = protoReader.readInt32();
                    continue;
                }
                case 18: {
                    // Counts how many tag-18 entries appear back to back, starting with the one
                    // just read, and rewinds the reader so they can be read in order.
                    n = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 18);
                    int n2 = this.items == null ? 0 : this.items.length;
                    // Builds a larger array holding the old elements followed by the new ones, so
                    // repeated entries append rather than replace.
                    RecordItem[] object = new RecordItem[n2 + n];
                    if (n2 != 0) {
                        System.arraycopy(this.items, 0, object, 0, n2);
                    }
                    // Example: with 2 existing items and 3 incoming entries the array has 5 slots;
                    // slots 2 and 3 are read here, each followed by readTag to consume the next
                    // entry's tag 18.
                    while (n2 < object.length - 1) {
                        object[n2] = new RecordItem();
                        protoReader.readMessage(object[n2]);
                        protoReader.readTag();
                        ++n2;
                    }
                    // The last entry is read without consuming a following tag, leaving that tag
                    // for the readTag at the top of the outer loop.
                    object[n2] = new RecordItem();
                    protoReader.readMessage(object[n2]);
                    this.items = object;
                    continue;
                }
                case 26: {
                    // Same appending scheme as items, for field 3; a later, non-adjacent run of
                    // tag 26 appends again to the array built here.
                    n = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 26);
                    int n2 = this.entries == null ? 0 : this.entries.length;
                    TypedValueMessage[] object = new TypedValueMessage[n2 + n];
                    if (n2 != 0) {
                        System.arraycopy(this.entries, 0, object, 0, n2);
                    }
                    while (n2 < object.length - 1) {
                        object[n2] = new TypedValueMessage();
                        protoReader.readMessage(object[n2]);
                        protoReader.readTag();
                        ++n2;
                    }
                    object[n2] = new TypedValueMessage();
                    protoReader.readMessage(object[n2]);
                    this.entries = object;
                    continue;
                }
                case 32: {
                    this.startTime = protoReader.readInt64();
                    continue;
                }
                case 40: {
                    this.endTime = protoReader.readInt64();
                    continue;
                }
                case 48: {
                    this.createdAt = protoReader.readInt64();
                    continue;
                }
                case 56: {
                    this.expiresAt = protoReader.readInt64();
                    continue;
                }
                case 66: {
                    this.title = protoReader.readString();
                    continue;
                }
                case 74: {
                    this.summary = protoReader.readString();
                    continue;
                }
                case 82: {
                    this.author = protoReader.readString();
                    continue;
                }
                case 90: {
                    this.url = protoReader.readString();
                    continue;
                }
                case 96: {
                    this.priority = protoReader.readInt32();
                    continue;
                }
                case 106: {
                    this.category = protoReader.readString();
                    continue;
                }
                case 114: {
                    this.description = protoReader.readString();
                    continue;
                }
                // 130 is field 16 with wire type 2 (16 times 8 plus 2), the length-delimited
                // string form.
                case 130: {
                    this.label = protoReader.readString();
                    continue;
                }
                case 136: {
                    this.sizeBytes = protoReader.readInt64();
                    continue;
                }
                case 144: {
                    this.lastModified = protoReader.readInt64();
                    continue;
                }
                case 154: {
                    this.mimeType = protoReader.readString();
                    continue;
                }
                // 160 is field 20 with wire type 0; readBool treats any nonzero varint as true.
                case 160: {
                    this.enabled = protoReader.readBool();
                    continue;
                }
                case 170: {
                    this.tag = protoReader.readString();
                    continue;
                }
                case 176: {
                    this.ownerId = protoReader.readInt64();
                    continue;
                }
                case 184: {
                    this.state = protoReader.readInt32();
                    continue;
                }
                case 194: {
                    this.region = protoReader.readString();
                    continue;
                }
                case 202: {
                    this.locale = protoReader.readString();
                    continue;
                }
                case 208: {
                    this.updatedAt = protoReader.readInt64();
                    continue;
                }
                case 224: {
                    this.archived = protoReader.readBool();
                    continue;
                }
                case 234: {
                    // 234 is field 29 with wire type 2, each entry a length-delimited
                    // RecordAttachment appended as for items.
                    n = WireFormatNano.getRepeatedFieldArrayLength(protoReader, 234);
                    int n2 = this.attachments == null ? 0 : this.attachments.length;
                    RecordAttachment[] object = new RecordAttachment[n2 + n];
                    if (n2 != 0) {
                        System.arraycopy(this.attachments, 0, object, 0, n2);
                    }
                    while (n2 < object.length - 1) {
                        object[n2] = new RecordAttachment();
                        protoReader.readMessage(object[n2]);
                        protoReader.readTag();
                        ++n2;
                    }
                    object[n2] = new RecordAttachment();
                    protoReader.readMessage(object[n2]);
                    this.attachments = object;
                    continue;
                }
                case 242: {
                    this.notes = protoReader.readString();
                    continue;
                }
                case 248: {
                    this.weight = protoReader.readInt32();
                    continue;
                }
                case 256: {
                    // Tag 256 is field 32 as a varint, stored in the private flags field.
                    this.flags = protoReader.readInt32();
                    continue;
                }
                case 264: {
                    this.level = protoReader.readInt32();
                    continue;
                }
                case 274: {
                    this.path = protoReader.readString();
                    continue;
                }
                case 280: {
                    this.deadline = protoReader.readInt64();
                    continue;
                }
                case 288: {
                    this.offset = protoReader.readInt64();
                    continue;
                }
                case 298: {
                    this.comment = protoReader.readString();
                    continue;
                }
                default: {
                    // Tags not matched above, including ones for the unused numbers 15 and 27, are
                    // stored in unknownFieldData; if storeUnknownField returns false, parsing
                    // stops and the message merged so far is returned.
                    if (super.storeUnknownField(protoReader, n)) continue;
                    return this;
                }
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano protoWriter) throws IOException {
        if (this.version != null) {
            protoWriter.writeInt32(1, this.version.intValue());
        }
        if (this.items != null && this.items.length > 0) {
            // Null elements are skipped here just as in computeSerializedSize, keeping the two
            // counts in step.
            for (int n = 0; n < this.items.length; ++n) {
                RecordItem recordItem = this.items[n];
                if (recordItem == null) continue;
                protoWriter.writeMessage(2, recordItem);
            }
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int n = 0; n < this.entries.length; ++n) {
                TypedValueMessage typedValueMessage = this.entries[n];
                if (typedValueMessage == null) continue;
                protoWriter.writeMessage(3, typedValueMessage);
            }
        }
        if (this.startTime != null) {
            protoWriter.writeInt64(4, this.startTime.longValue());
        }
        if (this.endTime != null) {
            protoWriter.writeInt64(5, this.endTime.longValue());
        }
        if (this.createdAt != null) {
            protoWriter.writeInt64(6, this.createdAt.longValue());
        }
        if (this.expiresAt != null) {
            protoWriter.writeInt64(7, this.expiresAt.longValue());
        }
        if (this.title != null) {
            protoWriter.writeString(8, this.title);
        }
        if (this.summary != null) {
            protoWriter.writeString(9, this.summary);
        }
        if (this.author != null) {
            protoWriter.writeString(10, this.author);
        }
        if (this.url != null) {
            protoWriter.writeString(11, this.url);
        }
        if (this.priority != null) {
            protoWriter.writeInt32(12, this.priority.intValue());
        }
        if (this.category != null) {
            protoWriter.writeString(13, this.category);
        }
        if (this.description != null) {
            protoWriter.writeString(14, this.description);
        }
        if (this.label != null) {
            protoWriter.writeString(16, this.label);
        }
        if (this.sizeBytes != null) {
            protoWriter.writeInt64(17, this.sizeBytes.longValue());
        }
        if (this.lastModified != null) {
            protoWriter.writeInt64(18, this.lastModified.longValue());
        }
        if (this.mimeType != null) {
            protoWriter.writeString(19, this.mimeType);
        }
        if (this.enabled != null) {
            // Written as a varint 0 or 1; false is still written because presence comes from the
            // non-null box.
            protoWriter.writeBool(20, this.enabled.booleanValue());
        }
        if (this.tag != null) {
            protoWriter.writeString(21, this.tag);
        }
        if (this.ownerId != null) {
            protoWriter.writeInt64(22, this.ownerId.longValue());
        }
        if (this.state != null) {
            protoWriter.writeInt32(23, this.state.intValue());
        }
        if (this.region != null) {
            protoWriter.writeString(24, this.region);
        }
        if (this.locale != null) {
            protoWriter.writeString(25, this.locale);
        }
        if (this.updatedAt != null) {
            protoWriter.writeInt64(26, this.updatedAt.longValue());
        }
        if (this.archived != null) {
            protoWriter.writeBool(28, this.archived.booleanValue());
        }
        if (this.attachments != null && this.attachments.length > 0) {
            for (int n = 0; n < this.attachments.length; ++n) {
                RecordAttachment recordAttachment = this.attachments[n];
                if (recordAttachment == null) continue;
                protoWriter.writeMessage(29, recordAttachment);
            }
        }
        if (this.notes != null) {
            protoWriter.writeString(30, this.notes);
        }
        if (this.weight != null) {
            protoWriter.writeInt32(31, this.weight.intValue());
        }
        if (this.flags != null) {
            protoWriter.writeInt32(32, this.flags.intValue());
        }
        if (this.level != null) {
            protoWriter.writeInt32(33, this.level.intValue());
        }
        if (this.path != null) {
            protoWriter.writeString(34, this.path);
        }
        if (this.deadline != null) {
            protoWriter.writeInt64(35, this.deadline.longValue());
        }
        if (this.offset != null) {
            protoWriter.writeInt64(36, this.offset.longValue());
        }
        if (this.comment != null) {
            protoWriter.writeString(37, this.comment);
        }
        // Unknown fields go last, after all declared fields, in the order they were stored.
        super.writeTo(protoWriter);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ContentRecord)) {
            return false;
        }
        ContentRecord contentRecord = (ContentRecord)object;
        // A null on one side and a value on the other is unequal; two nulls are equal.
        if (this.version == null ? contentRecord.version != null : !this.version.equals(contentRecord.version)) {
            return false;
        }
        // Arrays go through InternalNano.equals, paired with InternalNano.hashCode in hashCode, so
        // equal arrays hash alike.
        if (!InternalNano.equals(this.items, contentRecord.items)) {
            return false;
        }
        if (!InternalNano.equals(this.entries, contentRecord.entries)) {
            return false;
        }
        if (this.startTime == null ? contentRecord.startTime != null : !this.startTime.equals(contentRecord.startTime)) {
            return false;
        }
        if (this.endTime == null ? contentRecord.endTime != null : !this.endTime.equals(contentRecord.endTime)) {
            return false;
        }
        if (this.createdAt == null ? contentRecord.createdAt != null : !this.createdAt.equals(contentRecord.createdAt)) {
            return false;
        }
        if (this.updatedAt == null ? contentRecord.updatedAt != null : !this.updatedAt.equals(contentRecord.updatedAt)) {
            return false;
        }
        if (this.expiresAt == null ? contentRecord.expiresAt != null : !this.expiresAt.equals(contentRecord.expiresAt)) {
            return false;
        }
        if (this.title == null ? contentRecord.title != null : !this.title.equals(contentRecord.title)) {
            return false;
        }
        if (this.summary == null ? contentRecord.summary != null : !this.summary.equals(contentRecord.summary)) {
            return false;
        }
        if (this.author == null ? contentRecord.author != null : !this.author.equals(contentRecord.author)) {
            return false;
        }
        if (this.url == null ? contentRecord.url != null : !this.url.equals(contentRecord.url)) {
            return false;
        }
        if (this.priority == null ? contentRecord.priority != null : !this.priority.equals(contentRecord.priority)) {
            return false;
        }
        if (this.category == null ? contentRecord.category != null : !this.category.equals(contentRecord.category)) {
            return false;
        }
        if (this.description == null ? contentRecord.description != null : !this.description.equals(contentRecord.description)) {
            return false;
        }
        if (this.label == null ? contentRecord.label != null : !this.label.equals(contentRecord.label)) {
            return false;
        }
        if (this.sizeBytes == null ? contentRecord.sizeBytes != null : !this.sizeBytes.equals(contentRecord.sizeBytes)) {
            return false;
        }
        if (this.lastModified == null ? contentRecord.lastModified != null : !this.lastModified.equals(contentRecord.lastModified)) {
            return false;
        }
        if (this.mimeType == null ? contentRecord.mimeType != null : !this.mimeType.equals(contentRecord.mimeType)) {
            return false;
        }
        if (this.enabled == null ? contentRecord.enabled != null : !this.enabled.equals(contentRecord.enabled)) {
            return false;
        }
        if (this.tag == null ? contentRecord.tag != null : !this.tag.equals(contentRecord.tag)) {
            return false;
        }
        if (this.ownerId == null ? contentRecord.ownerId != null : !this.ownerId.equals(contentRecord.ownerId)) {
            return false;
        }
        if (this.state == null ? contentRecord.state != null : !this.state.equals(contentRecord.state)) {
            return false;
        }
        if (this.region == null ? contentRecord.region != null : !this.region.equals(contentRecord.region)) {
            return false;
        }
        if (this.locale == null ? contentRecord.locale != null : !this.locale.equals(contentRecord.locale)) {
            return false;
        }
        if (this.archived == null ? contentRecord.archived != null : !this.archived.equals(contentRecord.archived)) {
            return false;
        }
        if (!InternalNano.equals(this.attachments, contentRecord.attachments)) {
            return false;
        }
        if (this.notes == null ? contentRecord.notes != null : !this.notes.equals(contentRecord.notes)) {
            return false;
        }
        if (this.weight == null ? contentRecord.weight != null : !this.weight.equals(contentRecord.weight)) {
            return false;
        }
        if (this.flags == null ? contentRecord.flags != null : !this.flags.equals(contentRecord.flags)) {
            return false;
        }
        if (this.level == null ? contentRecord.level != null : !this.level.equals(contentRecord.level)) {
            return false;
        }
        if (this.path == null ? contentRecord.path != null : !this.path.equals(contentRecord.path)) {
            return false;
        }
        if (this.deadline == null ? contentRecord.deadline != null : !this.deadline.equals(contentRecord.deadline)) {
            return false;
        }
        if (this.offset == null ? contentRecord.offset != null : !this.offset.equals(contentRecord.offset)) {
            return false;
        }
        if (this.comment == null ? contentRecord.comment != null : !this.comment.equals(contentRecord.comment)) {
            return false;
        }
        // Empty unknown-field data counts the same as none.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            // When this side has unknown data, the result rests on that data's equals with the
            // other side's data, which may be null.
            return this.unknownFieldData.equals(contentRecord.unknownFieldData);
        }
        // This side has no unknown data, so the records differ only if the other side has some.
        if (contentRecord.unknownFieldData != null && !contentRecord.unknownFieldData.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int n = 0;
        // Seeding with the class name hash keeps a record distinct from a message of another class
        // with the same field values.
        int n2 = this.getClass().getName().hashCode();
        int n3 = this.version == null ? 0 : this.version.hashCode();
        int n4 = InternalNano.hashCode(this.items);
        int n5 = InternalNano.hashCode(this.entries);
        int n6 = this.startTime == null ? 0 : this.startTime.hashCode();
        int n7 = this.endTime == null ? 0 : this.endTime.hashCode();
        int n8 = this.createdAt == null ? 0 : this.createdAt.hashCode();
        int n9 = this.updatedAt == null ? 0 : this.updatedAt.hashCode();
        int n10 = this.expiresAt == null ? 0 : this.expiresAt.hashCode();
        int n11 = this.title == null ? 0 : this.title.hashCode();
        int n12 = this.summary == null ? 0 : this.summary.hashCode();
        int n13 = this.author == null ? 0 : this.author.hashCode();
        int n14 = this.url == null ? 0 : this.url.hashCode();
        int n15 = this.priority == null ? 0 : this.priority.hashCode();
        int n16 = this.category == null ? 0 : this.category.hashCode();
        int n17 = this.description == null ? 0 : this.description.hashCode();
        int n18 = this.label == null ? 0 : this.label.hashCode();
        int n19 = this.sizeBytes == null ? 0 : this.sizeBytes.hashCode();
        int n20 = this.lastModified == null ? 0 : this.lastModified.hashCode();
        int n21 = this.mimeType == null ? 0 : this.mimeType.hashCode();
        int n22 = this.enabled == null ? 0 : this.enabled.hashCode();
        int n23 = this.tag == null ? 0 : this.tag.hashCode();
        int n24 = this.ownerId == null ? 0 : this.ownerId.hashCode();
        int n25 = this.state == null ? 0 : this.state.hashCode();
        int n26 = this.region == null ? 0 : this.region.hashCode();
        int n27 = this.locale == null ? 0 : this.locale.hashCode();
        int n28 = this.archived == null ? 0 : this.archived.hashCode();
        int n29 = InternalNano.hashCode(this.attachments);
        int n30 = this.notes == null ? 0 : this.notes.hashCode();
        int n31 = this.weight == null ? 0 : this.weight.hashCode();
        int n32 = this.flags == null ? 0 : this.flags.hashCode();
        int n33 = this.level == null ? 0 : this.level.hashCode();
        int n34 = this.path == null ? 0 : this.path.hashCode();
        int n35 = this.deadline == null ? 0 : this.deadline.hashCode();
        int n36 = this.offset == null ? 0 : this.offset.hashCode();
        int n37 = this.comment == null ? 0 : this.comment.hashCode();
        // Absent or empty unknown data both contribute 0, matching equals, which treats them as
        // the same.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            n = this.unknownFieldData.hashCode();
        }
        // 527 is 17 times 31, so this is the usual running h = h * 31 + field over all fields in
        // declaration order, with unknown data last; int overflow simply wraps.
        return ((((((((((((((((((((((((((((((((((((n2 + 527) * 31 + n3) * 31 + n4) * 31 + n5) * 31 + n6) * 31 + n7) * 31 + n8) * 31 + n9) * 31 + n10) * 31 + n11) * 31 + n12) * 31 + n13) * 31 + n14) * 31 + n15) * 31 + n16) * 31 + n17) * 31 + n18) * 31 + n19) * 31 + n20) * 31 + n21) * 31 + n22) * 31 + n23) * 31 + n24) * 31 + n25) * 31 + n26) * 31 + n27) * 31 + n28) * 31 + n29) * 31 + n30) * 31 + n31) * 31 + n32) * 31 + n33) * 31 + n34) * 31 + n35) * 31 + n36) * 31 + n37) * 31 + n;
    }
}
