/*
 * Parcelable.Creator that reads a SafeParcel-encoded object into a SignInAccountResponse. It picks
 * out a result code, a ConnectionResult and a ResolveAccountResponse by field number and skips any
 * other field.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a SignInAccountResponse from a parcel whose fields each start with an int header. The
 * value from validateObjectHeader is used as the end position.
 */
public final class DataCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int header = SafeParcelReader.validateObjectHeader(parcel);
        int resultCode = 0;
        com.google.android.gms.common.ConnectionResult saveRequestInfo = null;
        com.google.android.gms.common.internal.ResolveAccountResponse authInfo = null;
        // Fields may arrive in any order. A field that appears twice keeps its last value, and a
        // missing field keeps its default of 0 or null.
        while (parcel.dataPosition() < header) {
            final int fieldHeader = parcel.readInt();
            // Only the low 16 bits select the field, so a header of 0x00080001 is field 1; the
            // high bits are left to SafeParcelReader.
            switch ((fieldHeader & 0xffff)) {
                case 1:
                    resultCode = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    saveRequestInfo = (com.google.android.gms.common.ConnectionResult) SafeParcelReader.createParcelable(parcel, fieldHeader, (android.os.Parcelable.Creator) com.google.android.gms.common.ConnectionResult.CREATOR);
                    break;
                case 3:
                    authInfo = (com.google.android.gms.common.internal.ResolveAccountResponse) SafeParcelReader.createParcelable(parcel, fieldHeader, (android.os.Parcelable.Creator) com.google.android.gms.common.internal.ResolveAccountResponse.CREATOR);
                    break;
                default:
                    // Unknown field numbers are skipped rather than rejected, so writers that add
                    // extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
            }
        }
        // Fails if the read position is not exactly at the end position taken from the object
        // header.
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new app.launcher.SignInAccountResponse(resultCode, saveRequestInfo, authInfo);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new app.launcher.SignInAccountResponse[size];
    }
}
