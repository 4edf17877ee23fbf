/*
 * Carries a user attribute through a parcel: a name, an origin, a timestamp, and a value held as a
 * long, double or string. The creator rebuilds it from parcel fields through the eight-argument
 * constructor, while other code builds it from a raw value or from a UserAttributeData.
 * writeToParcel emits under the same field ids that the creator reads.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class UserAttributeParcel extends AbstractSafeParcelable {
    /**
     * Used by the platform to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new UserAttributeParcelCreator();
    public final String name;
    public final String origin;
    public final long timestamp;
    /**
     * Written as parcel field 1; the constructors that take a raw value set it to 2.
     */
    private int valueType;
    private String stringValue;
    private Long longValue;
    private Float floatValue;
    private Double doubleValue;

    UserAttributeParcel(int valueType, String name, long timestamp, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        Double noValue = null;
        this.valueType = valueType;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        // The float field stays null in every case; a float survives only as its double conversion
        // when valueType is 1.
        this.floatValue = null;
        // Type 1 carries its value as a float, which is kept as a double
        if (valueType == 1) {
            // For example, a float of 1.5 becomes the Double 1.5, and a null float gives null.
            this.doubleValue = floatValue != null ? Double.valueOf(floatValue.doubleValue()) : noValue;
        } else {
            // For any other type the double argument is kept as given and the float argument is
            // dropped.
            this.doubleValue = doubleValue;
        }
        this.stringValue = stringValue;
        this.origin = origin;
    }

    UserAttributeParcel(String name, long timestamp, Object value, String origin) {
        // The name must be non-null; a null value is accepted and leaves every value field null.
        Preconditions.checkNotNull(name);
        this.valueType = 2;
        this.name = name;
        this.timestamp = timestamp;
        this.origin = origin;
        if (value == null) {
            this.longValue = null;
            this.floatValue = null;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (value instanceof Long) {
            this.longValue = (Long) value;
            this.floatValue = null;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (value instanceof String) {
            this.longValue = null;
            this.floatValue = null;
            this.doubleValue = null;
            this.stringValue = (String) value;
        } else if (value instanceof Double) {
            this.longValue = null;
            this.floatValue = null;
            this.doubleValue = (Double) value;
            this.stringValue = null;
        } else {
            // Integer, Float, Boolean and other types are rejected, so an int value must be passed
            // as a Long.
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }
    }

    UserAttributeParcel(UserAttributeData userAttributeData) {
        // Delegation means the name check and the type check above also apply here.
        this(userAttributeData.name, userAttributeData.timestamp, userAttributeData.value, userAttributeData.origin);
    }

    public final Object getValue() {
        // Checks the long first, then the double, then the string, and returns null when none is
        // set.
        return this.longValue != null ? this.longValue : this.doubleValue != null ? this.doubleValue : this.stringValue != null ? this.stringValue : null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header is begun first and finished last so the reader can find where this object
        // ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.valueType);
        SafeParcelWriter.writeString(parcel, 2, this.name, false);
        SafeParcelWriter.writeLong(parcel, 3, this.timestamp);
        Long l = this.longValue;
        if (l != null) {
            // An absent long writes nothing, so the reader leaves it null.
            SafeParcelWriter.writeLongObject(parcel, 4, l, false);
        }
        // The float slot is never written
        Float f = (Float) null;
        if (f != null) {
            SafeParcelWriter.writeFloatObject(parcel, 5, f, false);
        }
        SafeParcelWriter.writeString(parcel, 6, this.stringValue, false);
        SafeParcelWriter.writeString(parcel, 7, this.origin, false);
        Double d = this.doubleValue;
        if (d != null) {
            SafeParcelWriter.writeDoubleObject(parcel, 8, d, false);
        }
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
