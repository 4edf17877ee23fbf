/*
 * Carries the service's weather reading across the binder as a safe parcel. The creator reads
 * fields by id 2 to 5 into locals, skipping any other id, then builds the object. writeToParcel
 * writes the same ids in the same order, so a written object reads back with the same values. A
 * field missing from the parcel keeps its default: null conditions, and zero for temperature,
 * humidity and time.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The weather that the context manager service answers with: condition ids (as WeatherCondition
 * numbers them), the temperature in Celsius, the relative humidity in percent and when the
 * reading was taken. The launcher converts it into a WeatherData.
 */
public final class ContextData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ContextData> CREATOR = new Parcelable.Creator<ContextData>() {
        @Override
        public ContextData createFromParcel(final Parcel parcel) {
            // validateObjectHeader returns the parcel position where this object ends. The loop
            // reads field headers until it reaches that position, and ensureAtEnd then checks that
            // the last field did not run past it.
            final int end = SafeParcelReader.validateObjectHeader(parcel);
            // With no id 2 in the parcel, conditions stays null, so callers of getConditions must
            // allow for null.
            int[] conditions = null;
            float celsius = 0;
            int humidity = 0;
            long time = 0;
            // Unknown ids are skipped, so a newer service's extra fields still parse.
            while (parcel.dataPosition() < end) {
                final int header = SafeParcelReader.readHeader(parcel);
                // These ids must match the ones writeToParcel uses. An id changed on one side only
                // makes that field fall to the default branch and read back as its default.
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        conditions = SafeParcelReader.createIntArray(parcel, header);
                        break;
                    case 3:
                        celsius = SafeParcelReader.readFloat(parcel, header);
                        break;
                    case 4:
                        humidity = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 5:
                        time = SafeParcelReader.readLong(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ContextData(conditions, celsius, humidity, time);
        }

        @Override
        public ContextData[] newArray(final int size) {
            return new ContextData[size];
        }
    };

    private final int[] conditions;
    private final float celsius;
    private final int humidity;
    private final long time;

    /**
     * The array reference is stored as given, so a later change to the caller's array shows
     * through getConditions.
     */
    public ContextData(final int[] conditions, final float celsius, final int humidity, final long time) {
        this.conditions = conditions;
        this.celsius = celsius;
        this.humidity = humidity;
        this.time = time;
    }

    int[] getConditions() {
        return conditions;
    }

    float getCelsius() {
        return celsius;
    }

    long getTime() {
        return time;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null array leaves field 2 out of the parcel, and the reader then keeps its
        // null default.
        SafeParcelWriter.writeIntArray(parcel, 2, conditions, false);
        SafeParcelWriter.writeFloat(parcel, 3, celsius);
        SafeParcelWriter.writeInt(parcel, 4, humidity);
        SafeParcelWriter.writeLong(parcel, 5, time);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
