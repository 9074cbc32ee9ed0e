/*
 * Carries the list's selected position through Android view state saving: the Parcelable
 * constructor wraps the superclass state, writeToParcel appends selectedPosition after the
 * superclass data, and the Parcel constructor reads it back in that order.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Internal state used to save/restore the instance
 */
class ControlOverlayList$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR 
        = new SavedStateCreator();


    int selectedPosition;
    
    private ControlOverlayList$SavedState(final Parcel in) {
        super(in);
        
        selectedPosition = in.readInt();
    }

    /**
     * Forwards to the private Parcel constructor; the byte argument is never read.
     */
    ControlOverlayList$SavedState(final Parcel in, byte ignored) {
        this(in);
    }
    
    ControlOverlayList$SavedState(final Parcelable state) {
        super(state);
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(selectedPosition);
    }
}
