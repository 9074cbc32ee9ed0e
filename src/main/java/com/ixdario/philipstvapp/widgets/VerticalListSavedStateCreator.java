/*
 * Parcelable creator that rebuilds VerticalList.SavedState from a parcel and allocates arrays of
 * it during state restore.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class VerticalListSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VerticalList.SavedState(parcel, (byte)0);
    }
    @Override
    public final Object[] newArray(int size) {
        return new VerticalList.SavedState[size];
    }
}
