package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A bundle of contexts that the service may answer a request with
 * (IContextManagerPendingResult, code 8). This app asks for none, so it parcels no field and
 * skips what a service sends.
 */
public final class ContextBundle extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ContextBundle> CREATOR = new Parcelable.Creator<ContextBundle>() {
        @Override
        public ContextBundle createFromParcel(final Parcel parcel) {
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ContextBundle();
        }

        @Override
        public ContextBundle[] newArray(final int size) {
            return new ContextBundle[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
