package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * One entry of the context manager's item list (ContextItemList); NameResolver names it. The
 * service's items carry no field that this app reads, so it parcels none and skips what a
 * service sends.
 */
public final class ContextItem extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ContextItem> CREATOR = new Parcelable.Creator<ContextItem>() {
        @Override
        public ContextItem createFromParcel(final Parcel parcel) {
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ContextItem();
        }

        @Override
        public ContextItem[] newArray(final int size) {
            return new ContextItem[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
