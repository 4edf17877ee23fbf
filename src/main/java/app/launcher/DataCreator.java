package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SignInAccountResponse from a parcel whose fields each start with an int header. The
 * value from readHeader is used as the end position.
 */
public final class DataCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int header = ParcelReader.readHeader(parcel);
        int resultCode = 0;
        app.launcher.SaveRequestInfo saveRequestInfo = null;
        app.launcher.AccountResultInfo authInfo = null;
        while (parcel.dataPosition() < header) {
            final int fieldHeader = parcel.readInt();
            // The low 16 bits of a field header are the field id. Ids other than 1 to 3 are
            // skipped, so fields this reader does not know are tolerated.
            switch ((fieldHeader & 0xffff)) {
                case 1:
                    resultCode = ParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    saveRequestInfo = (app.launcher.SaveRequestInfo) ParcelReader.readParcelable(parcel, fieldHeader, (android.os.Parcelable.Creator) app.launcher.SaveRequestInfo.CREATOR);
                    break;
                case 3:
                    authInfo = (app.launcher.AccountResultInfo) ParcelReader.readParcelable(parcel, fieldHeader, (android.os.Parcelable.Creator) app.launcher.AccountResultInfo.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position.
        ParcelReader.ensureEnd(parcel, header);
        return new app.launcher.SignInAccountResponse(resultCode, saveRequestInfo, authInfo);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new app.launcher.SignInAccountResponse[size];
    }
}
