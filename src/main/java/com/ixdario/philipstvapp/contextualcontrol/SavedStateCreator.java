/*
 * Parcelable creator that rebuilds CCLayout$SavedState objects from a Parcel and allocates typed
 * arrays of them.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CCLayout$SavedState(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CCLayout$SavedState[size];
    }
}
