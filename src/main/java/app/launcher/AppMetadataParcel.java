/*
 * Immutable bundle of per-app metadata that crosses process boundaries as a SafeParcelable.
 * writeToParcel tags each field with a fixed id from 2 to 16. AppMetadataParcelCreator reads those
 * ids back and passes them to the second constructor. The first constructor validates and
 * normalizes its input, while the second stores every argument unchanged, so decoded values stay
 * as they were sent. The two constructors order their parameters differently: creationTimestamp is
 * fourth in one and tenth in the other.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AppMetadataParcel extends AbstractSafeParcelable {

    public final long creationTimestamp;

    public final long firstOpenTime;

    public final String appId;

    public final long lastEventTime;

    public final String appVersionName;

    public final String appInstaller;

    public final boolean analyticsEnabled;

    public final long sessionStartTime;

    public final String appInstanceId;

    public final int sessionNumber;

    public final boolean adsEnabled;

    public final String firebaseInstanceId;

    public final long installTime;

    public final String packageName;

    public final boolean measurementEnabled;

    /**
     * Used by the Parcelable framework to rebuild instances, with all decoding done in
     * AppMetadataParcelCreator.
     */
    public static final Parcelable.Creator<AppMetadataParcel> CREATOR = new AppMetadataParcelCreator();

    /**
     * appId must be non-null, otherwise Preconditions throws before any field is set.
     */
    AppMetadataParcel(String appId, String firebaseInstanceId, String appVersionName, long creationTimestamp, String packageName, long firstOpenTime, long installTime, String appInstaller, boolean measurementEnabled, boolean analyticsEnabled, String appInstanceId, long sessionStartTime, long lastEventTime, int sessionNumber, boolean adsEnabled) {
        Preconditions.checkNotNull(appId);
        this.appId = appId;
        // An empty string and null both become null, so readers only need to test for one absent
        // value.
        this.firebaseInstanceId = TextUtils.isEmpty(firebaseInstanceId) ? null : firebaseInstanceId;
        this.appVersionName = appVersionName;
        this.creationTimestamp = creationTimestamp;
        this.packageName = packageName;
        this.firstOpenTime = firstOpenTime;
        this.installTime = installTime;
        this.appInstaller = appInstaller;
        this.measurementEnabled = measurementEnabled;
        this.analyticsEnabled = analyticsEnabled;
        this.appInstanceId = appInstanceId;
        this.sessionStartTime = sessionStartTime;
        this.lastEventTime = lastEventTime;
        this.sessionNumber = sessionNumber;
        this.adsEnabled = adsEnabled;
    }

    /**
     * No checks or normalization here, so a null appId or an empty firebaseInstanceId read from a
     * parcel survive as they are.
     */
    AppMetadataParcel(String appId, String firebaseInstanceId, String appVersionName, String packageName, long firstOpenTime, long installTime, String appInstaller, boolean measurementEnabled, boolean analyticsEnabled, long creationTimestamp, String appInstanceId, long sessionStartTime, long lastEventTime, int sessionNumber, boolean adsEnabled) {
        this.appId = appId;
        this.firebaseInstanceId = firebaseInstanceId;
        this.appVersionName = appVersionName;
        this.creationTimestamp = creationTimestamp;
        this.packageName = packageName;
        this.firstOpenTime = firstOpenTime;
        this.installTime = installTime;
        this.appInstaller = appInstaller;
        this.measurementEnabled = measurementEnabled;
        this.analyticsEnabled = analyticsEnabled;
        this.appInstanceId = appInstanceId;
        this.sessionStartTime = sessionStartTime;
        this.lastEventTime = lastEventTime;
        this.sessionNumber = sessionNumber;
        this.adsEnabled = adsEnabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves a length slot that finishObjectHeader fills in after all
        // fields are written, which is why both calls must bracket every write.
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        // The field ids are the wire contract with AppMetadataParcelCreator, so renumbering one
        // breaks decoding of data written with the old id. Passing false means a null string is
        // left out entirely instead of being written as an explicit null.
        SafeParcelWriter.writeString(dest, 2, this.appId, false);
        SafeParcelWriter.writeString(dest, 3, this.firebaseInstanceId, false);
        SafeParcelWriter.writeString(dest, 4, this.appVersionName, false);
        SafeParcelWriter.writeString(dest, 5, this.packageName, false);
        SafeParcelWriter.writeLong(dest, 6, this.firstOpenTime);
        SafeParcelWriter.writeLong(dest, 7, this.installTime);
        SafeParcelWriter.writeString(dest, 8, this.appInstaller, false);
        SafeParcelWriter.writeBoolean(dest, 9, this.measurementEnabled);
        SafeParcelWriter.writeBoolean(dest, 10, this.analyticsEnabled);
        // creationTimestamp goes out as field 11 even though it is the fourth argument of the
        // validating constructor.
        SafeParcelWriter.writeLong(dest, 11, this.creationTimestamp);
        SafeParcelWriter.writeString(dest, 12, this.appInstanceId, false);
        SafeParcelWriter.writeLong(dest, 13, this.sessionStartTime);
        SafeParcelWriter.writeLong(dest, 14, this.lastEventTime);
        SafeParcelWriter.writeInt(dest, 15, this.sessionNumber);
        SafeParcelWriter.writeBoolean(dest, 16, this.adsEnabled);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
}
