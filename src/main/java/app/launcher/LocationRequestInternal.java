/*
 * Carries a LocationRequest, with the clients it is made for, a tag, three switches and an extra
 * tag, across a binder as a safe-parcel object. The constructor only stores the references it is
 * given. writeToParcel writes each value under a fixed field id inside one object header.
 * LocationRequestInternalCreator rebuilds the object from those ids, so the ids and value types
 * here and in the creator must stay in step.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

/**
 * A LocationRequest as it goes to the location service, with the clients it is made for and the
 * caller's tags and switches. Written as the fields that LocationRequestInternalCreator reads.
 */
public final class LocationRequestInternal extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new LocationRequestInternalCreator();
    /**
     * An immutable empty list, so whoever receives it cannot add clients to it.
     */
    static final List<TaggedId> DEFAULT_CLIENTS = Collections.emptyList();
    private final LocationRequest locationRequest;
    private final List<TaggedId> clients;
    private final String tag;
    private final boolean flag7;
    private final boolean flag8;
    private final boolean flag9;
    private final String extraTag;

    LocationRequestInternal(final LocationRequest locationRequest, final List<TaggedId> clients, final String tag,
            final boolean flag7, final boolean flag8, final boolean flag9, final String extraTag) {
        this.locationRequest = locationRequest;
        this.clients = clients;
        this.tag = tag;
        this.flag7 = flag7;
        this.flag8 = flag8;
        this.flag9 = flag9;
        this.extraTag = extraTag;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The returned position marks the header's size slot; finishObjectHeader needs it to write
        // the total length once all fields are in.
        final int begin = SafeParcelWriter.beginObjectHeader(dest);
        // The reader matches fields by id, not by the order of the calls; ids 2 to 4 are not
        // written here.
        SafeParcelWriter.writeParcelable(dest, 1, this.locationRequest, flags, false);
        // The false argument means a null list is left out of the parcel rather than written as a
        // null marker; the same holds for the two strings below.
        SafeParcelWriter.writeTypedList(dest, 5, this.clients, false);
        SafeParcelWriter.writeString(dest, 6, this.tag, false);
        SafeParcelWriter.writeBoolean(dest, 7, this.flag7);
        SafeParcelWriter.writeBoolean(dest, 8, this.flag8);
        SafeParcelWriter.writeBoolean(dest, 9, this.flag9);
        SafeParcelWriter.writeString(dest, 10, this.extraTag, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
}
