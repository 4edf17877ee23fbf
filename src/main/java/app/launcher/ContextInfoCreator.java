/*
 * Rebuilds a ContextInfo from a safe-parcel stream. The reader validates the object header to
 * learn where the object ends, then reads tagged fields one at a time until that end. The low 16
 * bits of each field header give the field id. Ids 2 to 11 fill local slots, which are then passed
 * by position to the ContextInfo constructor. newArray supplies typed arrays for the
 * Parcelable.Creator contract.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ContextInfoCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel paramParcel)
	{
		// End offset of this object in the parcel; the loop stops here rather than at the parcel's
		// end, so data after the object is left unread.
		int end = SafeParcelReader.validateObjectHeader(paramParcel);
		// Fields absent from the parcel keep these defaults: null for strings, 0 for ints.
		String field2 = null;
		String field3 = null;
		int field4 = 0;
		String field5 = null;
		int field6 = 0;
		int field7 = 0;
		String field8 = null;
		String field9 = null;
		int field10 = 0;
		int field11 = 0;
		while (paramParcel.dataPosition() < end)
		{
			int header = paramParcel.readInt();
            // Only the low 16 bits select the field, but the whole header goes to each reader,
            // which takes the field length from it.
            switch ( 0xFFFF & header )
			{
                default:
                    // Unknown ids are skipped by their recorded length, so an object with extra
                    // fields still parses; a repeated id simply overwrites the earlier value.
                    SafeParcelReader.skipUnknownField( paramParcel, header );
                    break;
                case 2:
                    field2 = SafeParcelReader.createString(paramParcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(paramParcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(paramParcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(paramParcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(paramParcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(paramParcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(paramParcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.createString(paramParcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readInt(paramParcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readInt(paramParcel, header);
            }
		}
		// Checks that reading stopped exactly at end, failing on a truncated or overrun object.
		SafeParcelReader.ensureAtEnd(paramParcel, end);
		// Argument order matches field ids 2 through 11.
		ContextInfo localContextInfo = new ContextInfo(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11);
		return localContextInfo;
	}

	@Override
	public final Object[] newArray(int paramInt)
	{
		return new ContextInfo[paramInt];
	}
}
