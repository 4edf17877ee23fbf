package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the fields written by UserAttributeParcel.writeToParcel, in any order. A missing field
 * keeps its default below: null, or 0 for the numbers.
 */
public final class UserAttributeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        Double doubleValue = null;
        String stringValue = null;
        String origin = null;
        Float floatValue = null;
        Long longValue = null;
        long timestamp = 0;
        String name = null;
        int valueType = 0;
        // Reads until the end offset from the header. Each field starts with an int whose low 16
        // bits are the field id.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (65535 & readInt) {
                case 1:
                    valueType = ParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    name = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    timestamp = ParcelReader.readLong(parcel, readInt);
                    break;
                case 4:
                    int size = ParcelReader.readSize(parcel, readInt);
                    // A zero-length field reads as null, not as 0.
                    if (size == 0) {
                        longValue = null;
                        break;
                    } else {
                        // A non-empty field must have the 8-byte size of a long before it is read.
                        ParcelReader.checkSize(parcel, readInt, size, 8);
                        longValue = Long.valueOf(parcel.readLong());
                        break;
                    }
                case 5:
                    int size2 = ParcelReader.readSize(parcel, readInt);
                    if (size2 == 0) {
                        floatValue = null;
                        break;
                    } else {
                        ParcelReader.checkSize(parcel, readInt, size2, 4);
                        // This float survives only when valueType is 1, where the constructor
                        // widens it to a double.
                        floatValue = Float.valueOf(parcel.readFloat());
                        break;
                    }
                case 6:
                    stringValue = ParcelReader.readString(parcel, readInt);
                    break;
                case 7:
                    origin = ParcelReader.readString(parcel, readInt);
                    break;
                case 8:
                    int size3 = ParcelReader.readSize(parcel, readInt);
                    if (size3 == 0) {
                        doubleValue = null;
                        break;
                    } else {
                        ParcelReader.checkSize(parcel, readInt, size3, 8);
                        doubleValue = Double.valueOf(parcel.readDouble());
                        break;
                    }
                default:
                    // Unknown field ids are skipped rather than failing the read.
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new UserAttributeParcel(valueType, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new UserAttributeParcel[i];
    }
}
