/*
 * Parcelable wrapper around a list of ContextItem objects. writeToParcel emits the list as
 * safe-parcel field 3, the id ContextItemListCreator reads back into the package-private
 * constructor.
 */
package app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public final class ContextItemList extends AbstractSafeParcelable
{
	public static final Parcelable.Creator<ContextItemList> CREATOR = new ContextItemListCreator();
	private ArrayList<ContextItem> items;

	/**
	 * Leaves items null, so writing emits no list field.
	 */
	public ContextItemList()
	{
	}

	ContextItemList(ArrayList<ContextItem> paramArrayList)
	{
		this.items = paramArrayList;
	}

	@Override
	public final void writeToParcel(Parcel paramParcel, int paramInt)
	{
		int i = SafeParcelWriter.beginObjectHeader(paramParcel);
		ArrayList localArrayList = this.items;
		// With false, a null list writes no field, and the reader then leaves its list null.
		SafeParcelWriter.writeTypedList(paramParcel, 3, localArrayList, false);
		SafeParcelWriter.finishObjectHeader(paramParcel, i);
	}
}
