package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResolveAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int versionCode = 0;
        ResolutionInfo resolution = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header. Unknown ids are skipped, so newer
            // writers can add fields.
            switch (65535 & header) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resolution = ParcelReader.readParcelable(parcel, header, ResolutionInfo.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // A missing version reads as 0 and a missing resolution as null.
        ParcelReader.ensureEnd(parcel, end);
        return new ResolveAccountRequest(versionCode, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountRequest[size];
    }
}
