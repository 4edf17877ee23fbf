/*
 * A parcelable pair of an int sequence and a string tag. It is written as safe-parcel fields 1 and
 * 2 and read back by TaggedIdCreator. Equality compares both fields and allows null tags.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TaggedId extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TaggedId> CREATOR = new TaggedIdCreator();
    private int sequence;
    private String tag;

    public TaggedId(int sequence, String tag) {
        this.sequence = sequence;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof TaggedId)) {
            return false;
        }
        TaggedId taggedId = (TaggedId) obj;
        return taggedId.sequence == this.sequence && Objects.equal(taggedId.tag, this.tag);
    }

    @Override
    public final int hashCode() {
        // Uses only the sequence. This stays consistent with equals because equal objects share a
        // sequence, but ids that differ only by tag get the same hash.
        return this.sequence;
    }

    @Override
    public final String toString() {
        // Example: sequence 3 with a null tag formats as "3:null".
        return String.format("%d:%s", new Object[]{Integer.valueOf(this.sequence), this.tag});
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.sequence);
        SafeParcelWriter.writeString(dest, 2, this.tag, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
