/*
 * Rebuilds a ClientRequest from a safe-parcel. It reads the object header to learn where the
 * object ends, then reads tagged fields until the parcel position reaches that end. Any field that
 * is absent keeps its default: the class's DEFAULT_OPTIONS, its DEFAULT_CLIENTS, or a null tag.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class ClientRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String tag = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        RequestOptions options = ClientRequest.DEFAULT_OPTIONS;
        List list = ClientRequest.DEFAULT_CLIENTS;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Only the low 16 bits choose the field id; the full int is passed to each reader so
            // it can work out the field's size.
            switch (0xffff & readInt) {
                case 1:
                    options = SafeParcelReader.createParcelable(parcel, readInt, RequestOptions.CREATOR);
                    break;
                case 2:
                    list = SafeParcelReader.createTypedList(parcel, readInt, TaggedId.CREATOR);
                    break;
                case 3:
                    tag = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel with extra fields still decodes.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end recorded in the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ClientRequest(options, list, tag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ClientRequest[i];
    }
}
