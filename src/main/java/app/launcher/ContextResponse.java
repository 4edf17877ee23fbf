package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The service's answer to a request that is not a plain read (IContextManagerPendingResult,
 * code 7; ContextResponseResult holds it). This app sends no such request, so it parcels no
 * field and skips what a service sends.
 */
public final class ContextResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ContextResponse> CREATOR = new Parcelable.Creator<ContextResponse>() {
        @Override
        public ContextResponse createFromParcel(final Parcel parcel) {
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ContextResponse();
        }

        @Override
        public ContextResponse[] newArray(final int size) {
            return new ContextResponse[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
