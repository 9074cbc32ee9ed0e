/*
 * Saved view state that carries two ints, posX and posY, with the superclass state through a
 * Parcel.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class EpgView$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR;
    int posX;
    int posY;

    static {
        CREATOR = new EpgViewStateCreator();
    }

    private EpgView$SavedState(final Parcel in) {
        super(in);
        // Read in the order writeToParcel writes them, after the superclass state.
        this.posX = in.readInt();
        this.posY = in.readInt();
    }

    /**
     * Forwards to the private parcel constructor for callers outside the class.
     */
    EpgView$SavedState(final Parcel parcel, final byte b) {
        this(parcel);
    }

    EpgView$SavedState(final Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.posX);
        parcel.writeInt(this.posY);
    }
}
