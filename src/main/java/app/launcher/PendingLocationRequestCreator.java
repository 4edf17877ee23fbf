package app.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingLocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder callbackBinder = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        // An absent operation field defaults to 1, while the request and both binders stay null.
        int operation = 1;
        ClientRequest clientRequest = null;
        IBinder serviceBinder = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (0xffff & readInt) {
                case 1:
                    operation = ParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    clientRequest = ParcelReader.readParcelable(parcel, readInt, ClientRequest.CREATOR);
                    break;
                case 3:
                    // Fields 3 and 4 are read as raw binders, and the constructor wraps them into
                    // the listener and callback interfaces.
                    serviceBinder = ParcelReader.readIBinder(parcel, readInt);
                    break;
                case 4:
                    callbackBinder = ParcelReader.readIBinder(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The request is null here when the parcel had no field 2.
        return new PendingLocationRequest(operation, clientRequest, serviceBinder, callbackBinder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PendingLocationRequest[i];
    }
}
