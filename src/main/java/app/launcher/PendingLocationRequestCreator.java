/*
 * Reads a PendingLocationRequest from a safe-parcel, using the writer's field ids: 1 is the
 * operation, 2 the ClientRequest, 3 the listener binder and 4 the callback binder. Fields are read
 * until the end recorded in the header, and unknown ids are skipped. The raw binders are handed to
 * the constructor, which wraps them.
 */
package app.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PendingLocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder callbackBinder = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // The operation defaults to 1 when field 1 is absent; the request and both binders default
        // to null.
        int operation = 1;
        ClientRequest clientRequest = null;
        IBinder serviceBinder = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (0xffff & readInt) {
                case 1:
                    operation = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    clientRequest = SafeParcelReader.createParcelable(parcel, readInt, ClientRequest.CREATOR);
                    break;
                case 3:
                    serviceBinder = SafeParcelReader.readIBinder(parcel, readInt);
                    break;
                case 4:
                    callbackBinder = SafeParcelReader.readIBinder(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws unless the read stopped exactly at the header's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PendingLocationRequest(operation, clientRequest, serviceBinder, callbackBinder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PendingLocationRequest[i];
    }
}
