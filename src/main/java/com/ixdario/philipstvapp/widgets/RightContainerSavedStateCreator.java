/*
 * Parcelable creator that rebuilds RightContainerLayout.SavedState objects from a parcel and
 * allocates arrays of them during view state restore.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class RightContainerSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RightContainerLayout.SavedState(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RightContainerLayout.SavedState[size];
    }
}
