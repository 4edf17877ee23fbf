package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ResolveAccountRequestCreator();
    private int versionCode;
    private ResolutionInfo resolution;

    /**
     * Field ids 1 and 2 must match those read in ResolveAccountRequestCreator.
     */
    ResolveAccountRequest(int versionCode, ResolutionInfo resolution) {
        this.versionCode = versionCode;
        this.resolution = resolution;
    }

    /**
     * Requests built in code are always version 1.
     */
    public ResolveAccountRequest(ResolutionInfo resolution) {
        this(1, resolution);
    }

    @Override
    public final void writeToParcel(Parcel pal, int flags) {
        int i = ParcelWriter.beginObjectHeader(pal);
        ParcelWriter.writeInt(pal, 1, this.versionCode);
        ParcelWriter.writeParcelable(pal, 2, this.resolution, flags, false);
        ParcelWriter.finishObjectHeader(pal, i);
    }
}
