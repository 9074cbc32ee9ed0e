/*
 * Saved view state that carries one int on top of the superclass state. writeToParcel writes the
 * superclass state and then the int, and the parcel constructor reads them in the same order,
 * which added fields must follow.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class ThreePanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR;
    int state;
    
    static {
        CREATOR = new ThreePanelSavedStateCreator();
    }
    
    private ThreePanel$SavedState(final Parcel in) {
        super(in);
        this.state = in.readInt();
    }
    
    ThreePanel$SavedState(final Parcel parcel, final byte b) {
        this(parcel);
    }
    
    /**
     * Used when saving; state starts at 0 until the caller assigns it.
     */
    ThreePanel$SavedState(final Parcelable parcelable) {
        super(parcelable);
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.state);
    }
}
