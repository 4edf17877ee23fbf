/*
 * Rebuilds a LocationUpdateRequest by reading tagged fields 1 to 6 until the object's end. It then
 * passes the raw binders to the constructor, which turns them back into callback interfaces.
 */
package app.launcher;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationUpdateRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPosition = SafeParcelReader.validateObjectHeader(parcel);
        // A parcel without field 1 decodes as version 1.
        int versionCode = 1;
        LocationRequestInternal locationRequest = null;
        IBinder listenerBinder = null;
        PendingIntent pendingIntent = null;
        IBinder callbackBinder = null;
        IBinder fusedCallbackBinder = null;
        // validateObjectHeader returns the end position, and the loop stops once the parcel reaches it.
        while (parcel.dataPosition() < startPosition) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // Nested parcelables are decoded with their own CREATOR from the bytes framed
                    // by this field's header.
                    locationRequest = (LocationRequestInternal) SafeParcelReader.createParcelable(parcel, header, LocationRequestInternal.CREATOR);
                    break;
                case 3:
                    listenerBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    fusedCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their declared size, so parcels with extra fields
                    // still decode.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, startPosition);
        return new LocationUpdateRequest(versionCode, locationRequest, listenerBinder, pendingIntent, callbackBinder, fusedCallbackBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationUpdateRequest[size];
    }
}
