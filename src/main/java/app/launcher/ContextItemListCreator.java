/*
 * Reads a ContextItemList back from a safe-parcel stream: within the object's validated bounds it
 * takes field 3 as a typed list of ContextItem, built with that type's CREATOR, and skips every
 * other id.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ContextItemListCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel paramParcel)
	{
		int end = SafeParcelReader.validateObjectHeader(paramParcel);
		// Stays null when field 3 is absent, as when the writer's list was null.
		ArrayList localArrayList = null;
		while (paramParcel.dataPosition() < end)
		{
			int header = paramParcel.readInt();
            switch ( 0xFFFF & header )
			{
                default:
                    SafeParcelReader.skipUnknownField( paramParcel, header );
                    break;
                case 3:
                    localArrayList = SafeParcelReader.createTypedList(paramParcel, header, ContextItem.CREATOR);
                    break;
			}
		}
		// Fails unless reading ended exactly at the object's end offset.
		SafeParcelReader.ensureAtEnd(paramParcel, end);
		ContextItemList localContextItemList = new ContextItemList(localArrayList);
		return localContextItemList;
	}

	@Override
	public final Object[] newArray(int paramInt)
	{
		return new ContextItemList[paramInt];
	}
}
