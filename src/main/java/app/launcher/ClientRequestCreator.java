package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ClientRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String tag = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        // Absent fields fall back to ClientRequest's defaults rather than null, so an empty parcel
        // yields default options and clients. The tag alone stays null.
        RequestOptions options = ClientRequest.DEFAULT_OPTIONS;
        List list = ClientRequest.DEFAULT_CLIENTS;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch (0xffff & readInt) {
                case 1:
                    options = ParcelReader.readParcelable(parcel, readInt, RequestOptions.CREATOR);
                    break;
                case 2:
                    // Field 2 is a list of TaggedId objects, each one read by TaggedId.CREATOR.
                    list = ParcelReader.readTypedList(parcel, readInt, TaggedId.CREATOR);
                    break;
                case 3:
                    tag = ParcelReader.readString(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ClientRequest(options, list, tag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ClientRequest[i];
    }
}
