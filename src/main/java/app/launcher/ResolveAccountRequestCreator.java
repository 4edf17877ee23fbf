/*
 * Reads a ResolveAccountRequest back from a safe parcel. It walks the field headers up to the
 * object's end and matches each field id to the ids writeToParcel uses.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        com.google.android.gms.common.internal.ResolveAccountRequest resolution = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of a header hold the field id. Ids other than 1 and 2 are skipped,
            // and fields never seen keep 0 or null.
            switch (65535 & header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resolution = SafeParcelReader.createParcelable(parcel, header, com.google.android.gms.common.internal.ResolveAccountRequest.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the walk ended exactly at the object's end before the result is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResolveAccountRequest(versionCode, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountRequest[size];
    }
}
