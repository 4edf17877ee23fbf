/*
 * Sign-in outcome holding a version, a status code and an optional intent. It is sent as a safe
 * parcel with field ids 1 to 3 and rebuilt by SignInResultCreator; its status depends on the code
 * alone.
 */
package app.launcher;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResult extends AbstractSafeParcelable implements Outcome {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    private int versionCode;
    private int statusCode;
    private Intent resultIntent;

    public SignInResult() {
        // Through the private constructor this yields version 2, status code 0 and no intent, so
        // getStatus reports success.
        this(0, (Intent) null);
    }

    SignInResult(int versionCode, int statusCode, Intent resultIntent) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.resultIntent = resultIntent;
    }

    private SignInResult(int statusCode, Intent resultIntent) {
        // Both arguments are ignored; the result is always version 2, status code 0 and a null
        // intent.
        this(2, 0, (Intent) null);
    }

    @Override
    public final Status getStatus() {
        // Status code 0 maps to success. Any other code maps to canceled.
        return this.statusCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel pal, int flags) {
        // These field ids must match SignInResultCreator's switch: 1 is the version, 2 the status
        // code and 3 the intent.
        int i = SafeParcelWriter.beginObjectHeader(pal);
        SafeParcelWriter.writeInt(pal, 1, this.versionCode);
        SafeParcelWriter.writeInt(pal, 2, this.statusCode);
        SafeParcelWriter.writeParcelable(pal, 3, this.resultIntent, flags, false);
        SafeParcelWriter.finishObjectHeader(pal, i);
    }
}
