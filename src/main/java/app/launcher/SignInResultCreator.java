package app.launcher;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        Intent intent = null;
        int statusCode = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header. Unknown ids are skipped, so extra
            // fields from newer writers do not break reading.
            switch (65535 & header) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusCode = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    intent = ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fields absent from the parcel keep their defaults of 0 and null.
        ParcelReader.ensureEnd(parcel, end);
        return new SignInResult(versionCode, statusCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResult[size];
    }
}
