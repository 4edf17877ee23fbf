/*
 * Rebuilds a UserAttributeParcel from a parcel by reading the object header to find its end, then
 * reading field headers until that position and dispatching on each field id. Unknown ids are
 * skipped, and fields that do not appear keep their defaults of null or 0. The collected values go
 * to the eight-argument constructor, which performs the float-to-double step for type 1.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class UserAttributeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Double doubleValue = null;
        String stringValue = null;
        String origin = null;
        Float floatValue = null;
        Long longValue = null;
        long timestamp = 0;
        String name = null;
        int valueType = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id; the remaining bits encode the
            // field's size for the reader helpers.
            switch (65535 & readInt) {
                case 1:
                    valueType = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    name = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    timestamp = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 4:
                    // A zero-length field reads as null, not as 0; a non-empty one must have the
                    // 8-byte size of a long.
                    longValue = SafeParcelReader.readLongObject(parcel, readInt);
                    break;
                case 5:
                    floatValue = SafeParcelReader.readFloatObject(parcel, readInt);
                    break;
                case 6:
                    stringValue = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    origin = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 8:
                    doubleValue = SafeParcelReader.readDoubleObject(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws when reading did not end exactly at the recorded end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserAttributeParcel(valueType, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of nulls of the requested length.
        return new UserAttributeParcel[i];
    }
}
