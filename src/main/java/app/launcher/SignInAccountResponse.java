/*
 * Carries a connection result and an account resolution response across a Binder as a safe parcel,
 * written as fields 1 to 3. SignInCallbacksStub reads it through CREATOR for transaction code 8
 * and hands it to onResult.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInAccountResponse> CREATOR = new DataCreator();
    private int versionCode;
    private final ConnectionResult accountInfo;
    private final ResolveAccountResponse accountResult;

    /**
     * Builds version 1 carrying ConnectionResult(8, null) and a null account result.
     */
    public SignInAccountResponse(int code) {
        this(new ConnectionResult(8, null), null);
    }

    /**
     * Takes all three fields as given, version code included.
     */
    SignInAccountResponse(int versionCode, ConnectionResult accountInfo, ResolveAccountResponse accountResult) {
        this.versionCode = versionCode;
        this.accountInfo = accountInfo;
        this.accountResult = accountResult;
    }

    /**
     * Fixes the version at 1 and stores null as the account result, whatever second argument is
     * passed.
     */
    private SignInAccountResponse(ConnectionResult accountInfo, ResolveAccountResponse accountResult) {
        this(1, accountInfo, null);
    }

    /**
     * Null for every instance made through the public constructor, since that path stores null
     * here.
     */
    public final ResolveAccountResponse getAccountResult() {
        return this.accountResult;
    }

    public final ConnectionResult getAccountInfo() {
        return this.accountInfo;
    }

    @Override
    public final void writeToParcel(Parcel pal, int flags) {
        // Field ids 1, 2 and 3 hold the version, the connection result and the account result, in
        // that order.
        int i = SafeParcelWriter.beginObjectHeader(pal);
        SafeParcelWriter.writeInt(pal, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(pal, 2, this.accountInfo, flags, false);
        SafeParcelWriter.writeParcelable(pal, 3, this.accountResult, flags, false);
        SafeParcelWriter.finishObjectHeader(pal, i);
    }
}
