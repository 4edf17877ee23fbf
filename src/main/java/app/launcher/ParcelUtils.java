/*
 * Static helpers that write and read optional Parcelables, booleans and binder interfaces in a
 * Parcel as ints and binders. Each reader expects exactly the layout its matching writer produces.
 */
package app.launcher;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    private static final ClassLoader classLoader = ParcelUtils.class.getClassLoader();

    private ParcelUtils() {
    }

    /**
     * A leading int of 0 means null. Any other value hands the rest of the parcel to the creator,
     * which matches the 0 or 1 marker that writeParcelable writes.
     */
    public static <T extends Parcelable> T readParcelable(final Parcel parcel, final Parcelable.Creator<T> creator) {

        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * A null interface is written as a null binder.
     */
    public static void writeStrongInterface(final Parcel parcel, final IInterface iInterface) {
        if (iInterface == null) {
            parcel.writeStrongBinder(null);
        } else {
            parcel.writeStrongBinder(iInterface.asBinder());
        }
    }

    public static void writeParcelable(final Parcel parcel, final Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags of 0 write the object in full rather than as a return value.
            parcelable.writeToParcel(parcel, 0);
        }
    }

    public static void writeBoolean(final Parcel parcel, final boolean bool) {
        parcel.writeInt((bool) ? 1 : 0);
    }

    public static boolean readBoolean(final Parcel parcel) {
        // Only 1 reads as true, so a stray 2 gives false.
        return parcel.readInt() == 1;
    }
}
