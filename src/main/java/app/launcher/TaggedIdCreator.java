/*
 * Reads a TaggedId from a safe-parcel: field 1 gives the sequence and field 2 the tag, matching
 * TaggedId.writeToParcel. Absent fields leave the sequence at 0 and the tag null. Unknown ids are
 * skipped, and ensureAtEnd checks that reading stopped exactly at the header's end.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TaggedIdCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int sequence = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String tag = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (0xffff & readInt) {
                case 1:
                    sequence = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    tag = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TaggedId(sequence, tag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TaggedId[i];
    }
}
