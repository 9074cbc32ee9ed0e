/*
 * Parcelable creator that rebuilds EpgView$SavedState objects from a parcel and allocates typed
 * arrays of them.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class EpgViewStateCreator implements Parcelable.Creator
{
    public final Object createFromParcel(final Parcel parcel) {
        return new EpgView$SavedState(parcel, (byte)0);
    }

    public final Object[] newArray(final int size) {
        return new EpgView$SavedState[size];
    }
}
