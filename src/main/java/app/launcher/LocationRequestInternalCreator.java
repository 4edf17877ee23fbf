/*
 * Rebuilds a LocationRequestInternal from a safe-parcel by reading tagged fields until the end
 * recorded in the object header. Field ids 1 and 5 through 10 are understood. Ids 2 to 4, and any
 * other id, are skipped without being read. Absent fields keep their defaults: a null request and
 * null strings, false flags, and the class's DEFAULT_CLIENTS list.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String extraTag = null;
        boolean flag9 = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List list = LocationRequestInternal.DEFAULT_CLIENTS;
        boolean flag8 = false;
        boolean flag7 = false;
        String tag = null;
        LocationRequest locationRequest = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Example: a header int whose low 16 bits are 7 sets flag7. The same whole int goes to
            // readBoolean so it can find the field's size.
            switch (0xffff & readInt) {
                case 1:
                    locationRequest = SafeParcelReader.createParcelable(parcel, readInt, LocationRequest.CREATOR);
                    break;
                case 5:
                    list = SafeParcelReader.createTypedList(parcel, readInt, TaggedId.CREATOR);
                    break;
                case 6:
                    tag = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    flag7 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 8:
                    flag8 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 9:
                    flag9 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 10:
                    extraTag = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws if the reads did not end exactly at end, instead of returning a partly read
        // object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow this order: request, list, tag, then the flags for ids 7, 8 and 9, then
        // the id-10 string.
        return new LocationRequestInternal(locationRequest, list, tag, flag7, flag8, flag9, extraTag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LocationRequestInternal[i];
    }
}
