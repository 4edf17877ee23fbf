package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * What a registerListener call asks the context manager service for: the kind of context (only
 * the weather is asked for here). It travels as a safe parcel, as the service reads it.
 */
public final class ContextParams extends AbstractSafeParcelable {
    /** The current weather at the device's location. */
    public static final int TYPE_WEATHER = 5;

    public static final Parcelable.Creator<ContextParams> CREATOR = new Parcelable.Creator<ContextParams>() {
        @Override
        public ContextParams createFromParcel(final Parcel parcel) {
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            int contextType = 0;
            while (parcel.dataPosition() < end) {
                final int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 2) {
                    contextType = SafeParcelReader.readInt(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ContextParams(contextType);
        }

        @Override
        public ContextParams[] newArray(final int size) {
            return new ContextParams[size];
        }
    };

    private final int contextType;

    public ContextParams(final int contextType) {
        this.contextType = contextType;
    }

    public int getContextType() {
        return contextType;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, contextType);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
