/*
 * Carries the list's first visible adapter position through a Parcel after the base view state, so
 * the view can come back to the same item.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SnappingHorizontalListView$SavedState extends View.BaseSavedState {
	
	public static final Parcelable.Creator CREATOR;
	
	int 			firstVisiblePosition;
	
	static {
		CREATOR = new SnappingListSavedStateCreator();
	}
	
	SnappingHorizontalListView$SavedState(Parcelable parcelable) {
		super(parcelable);
	}
	
	private SnappingHorizontalListView$SavedState(Parcel parcel) {
		super(parcel);
		// Read only after super(parcel) has consumed the base state, matching writeToParcel, which
		// writes the base state first and this int last.
		this.firstVisiblePosition = parcel.readInt();
	}
	
	SnappingHorizontalListView$SavedState(Parcel parcel, byte b) {
		this(parcel);
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		 super.writeToParcel(parcel, i);
		 parcel.writeInt(this.firstVisiblePosition);
	}
	
}
