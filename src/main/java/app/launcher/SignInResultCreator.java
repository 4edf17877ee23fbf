/*
 * Rebuilds a SignInResult from a safe parcel by reading field headers until the object's end.
 */
package app.launcher;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Intent intent = null;
        int statusCode = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each header are the field id, matching
            // SignInResult.writeToParcel, and other ids are skipped. Absent fields stay 0 or null,
            // so a parcel without field 2 gives status code 0 and a success status.
            switch (65535 & header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the read stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInResult(versionCode, statusCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResult[size];
    }
}
