package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The options of a ClientRequest. No file sets or reads one of them, so it travels as an empty
 * object and the service's defaults hold; fields read from a parcel are skipped.
 */
public final class RequestOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RequestOptions> CREATOR = new Parcelable.Creator<RequestOptions>() {
        @Override
        public RequestOptions createFromParcel(final Parcel parcel) {
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new RequestOptions();
        }

        @Override
        public RequestOptions[] newArray(final int size) {
            return new RequestOptions[size];
        }
    };

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
