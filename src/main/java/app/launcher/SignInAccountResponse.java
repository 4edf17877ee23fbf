package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInAccountResponse> CREATOR = new DataCreator();
    private int versionCode;
    private final SaveRequestInfo accountInfo;
    private final AccountResultInfo accountResult;

    /**
     * Builds version 1 carrying SaveRequestInfo(8, null) and a null account result.
     */
    public SignInAccountResponse(int code) {
        this(new SaveRequestInfo(8, null), null);
    }

    SignInAccountResponse(int versionCode, SaveRequestInfo accountInfo, AccountResultInfo accountResult) {
        this.versionCode = versionCode;
        this.accountInfo = accountInfo;
        this.accountResult = accountResult;
    }

    private SignInAccountResponse(SaveRequestInfo accountInfo, AccountResultInfo accountResult) {
        this(1, accountInfo, null);
    }

    /**
     * May return null, as it does for instances built with the public constructor.
     */
    public final AccountResultInfo getAccountResult() {
        return this.accountResult;
    }

    public final SaveRequestInfo getAccountInfo() {
        return this.accountInfo;
    }

    @Override
    public final void writeToParcel(Parcel pal, int flags) {
        // Field ids 1 to 3 define the parcel layout the CREATOR reads. Null parcelables are
        // written as absent.
        int i = ParcelWriter.beginObjectHeader(pal);
        ParcelWriter.writeInt(pal, 1, this.versionCode);
        ParcelWriter.writeParcelable(pal, 2, this.accountInfo, flags, false);
        ParcelWriter.writeParcelable(pal, 3, this.accountResult, flags, false);
        ParcelWriter.finishObjectHeader(pal, i);
    }
}
