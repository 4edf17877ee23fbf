/*
 * Writes a request's options, client list and tag to a parcel in the safe-parcel layout: a header,
 * each field under its numeric id, then the header closed with the object's length.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;
import java.util.List;

/**
 * The device-orientation request that PendingLocationRequest carries: its options, the clients it
 * is made for and a tag. Written as the fields that ClientRequestCreator reads.
 */
public final class ClientRequest extends AbstractSafeParcelable {
    /**
     * The reading side; it must expect the same field ids written here.
     */
    public static final Parcelable.Creator<ClientRequest> CREATOR = new ClientRequestCreator();
    static final RequestOptions DEFAULT_OPTIONS = new RequestOptions();
    static final List<TaggedId> DEFAULT_CLIENTS = Collections.emptyList();
    private final RequestOptions options;
    private final List<TaggedId> clients;
    private final String tag;

    /**
     * The given objects are kept as they are, without copying or null checks.
     */
    ClientRequest(final RequestOptions options, final List<TaggedId> clients, final String tag) {
        this.options = options;
        this.clients = clients;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The returned position lets finishObjectHeader go back and write the length once all
        // fields are written.
        final int begin = SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1 to 3 are what ClientRequestCreator reads; false leaves a null field out of the
        // parcel instead of writing it as empty.
        SafeParcelWriter.writeParcelable(dest, 1, this.options, flags, false);
        SafeParcelWriter.writeTypedList(dest, 2, this.clients, false);
        SafeParcelWriter.writeString(dest, 3, this.tag, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
}
