/*
 * Decodes the SafeParcelable form written by AppMetadataParcel.writeToParcel. It reads field
 * headers until the object's end and assigns each known id to a local. It then builds the result
 * through the unchecked constructor, so any field absent from the parcel keeps the default set up
 * front.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppMetadataParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPosition = SafeParcelReader.validateObjectHeader(parcel);
        String appId = null;
        String firebaseInstanceId = null;
        String appVersionName = null;
        String packageName = null;
        long firstOpenTime = 0;
        long installTime = 0;
        String appInstaller = null;
        // Defaults when an id is absent: measurement is on, while analytics and ads are off.
        boolean measurementEnabled = true;
        boolean analyticsEnabled = false;
        // A missing field 11 yields -2147483648 rather than 0.
        long creationTimestamp = -2147483648L;
        String appInstanceId = null;
        long sessionStartTime = 0;
        long lastEventTime = 0;
        int sessionNumber = 0;
        boolean adsEnabled = false;
        // The loop reads until the end position that validateObjectHeader returned.
        while (parcel.dataPosition() < startPosition) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id, and the upper bits carry size
            // information that the SafeParcelReader calls use. For example, header 0x00080002
            // selects case 2, which is appId.
            switch (65535 & header) {
                case 2:
                    appId = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    firebaseInstanceId = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    appVersionName = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    firstOpenTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 7:
                    installTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 8:
                    appInstaller = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    measurementEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    analyticsEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    creationTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    appInstanceId = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    sessionStartTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 14:
                    lastEventTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 15:
                    sessionNumber = SafeParcelReader.readInt(parcel, header);
                    break;
                case 16:
                    adsEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by the size in their header, so a parcel carrying
                    // extra fields still decodes.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading stopped exactly at the end position, rejecting a malformed parcel
        // before any object is built.
        SafeParcelReader.ensureAtEnd(parcel, startPosition);
        // The argument order matches the second constructor, where creationTimestamp is tenth.
        // Using the first constructor's order here would silently swap long values.
        return new AppMetadataParcel(appId, firebaseInstanceId, appVersionName, packageName, firstOpenTime, installTime, appInstaller, measurementEnabled, analyticsEnabled, creationTimestamp, appInstanceId, sessionStartTime, lastEventTime, sessionNumber, adsEnabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AppMetadataParcel[size];
    }
}
