/*
 * Wraps the library's ResolveAccountRequest with a version code so it can cross a Binder as a safe
 * parcel; ResolveAccountRequestCreator rebuilds it from the same field ids.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ResolveAccountRequestCreator();
    private int versionCode;
    private com.google.android.gms.common.internal.ResolveAccountRequest resolution;

    ResolveAccountRequest(int versionCode, com.google.android.gms.common.internal.ResolveAccountRequest resolution) {
        this.versionCode = versionCode;
        this.resolution = resolution;
    }

    public ResolveAccountRequest(com.google.android.gms.common.internal.ResolveAccountRequest resolution) {
        // Requests built by callers get version 1.
        this(1, resolution);
    }

    @Override
    public final void writeToParcel(Parcel pal, int flags) {
        // Field 1 holds the version and field 2 the wrapped request. finishObjectHeader fills in
        // the length slot reserved by beginObjectHeader.
        int i = SafeParcelWriter.beginObjectHeader(pal);
        SafeParcelWriter.writeInt(pal, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(pal, 2, this.resolution, flags, false);
        SafeParcelWriter.finishObjectHeader(pal, i);
    }
}
