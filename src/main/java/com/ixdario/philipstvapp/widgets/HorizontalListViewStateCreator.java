/*
 * Parcelable creator that rebuilds HorizontalListView.SavedState objects from a parcel and
 * allocates typed arrays of them.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class HorizontalListViewStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(final Parcel parcel) {
        return new HorizontalListView.SavedState(parcel, (byte)0);
    }

    public final Object[] newArray(final int size) {
        return new HorizontalListView.SavedState[size];
    }
}
