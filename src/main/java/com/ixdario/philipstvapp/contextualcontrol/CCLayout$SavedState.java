package com.ixdario.philipstvapp.contextualcontrol;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The Class SavedState.
 */
class CCLayout$SavedState
        extends
        View.BaseSavedState {

    /** The collapsed. */
    boolean collapsed;

    /** The creator. */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    /**
     * Instantiates a new saved state.
     *
     * @param in
     *            the in
     */
    private CCLayout$SavedState(Parcel in) {
        super(in);
        // Read after the super state, in the order writeToParcel writes it: 1 means collapsed, any
        // other value means expanded.
        collapsed = in.readInt() == 1;
    }

    /**
     * Instantiates a new saved state.
     *
     * @param in
     *            the in
     * @param marker
     *            the marker
     */
    CCLayout$SavedState(Parcel in, byte marker) {
        // The marker is ignored. This only gives package code access to the private parcel
        // constructor.
        this(in);
    }

    /**
     * Instantiates a new saved state.
     *
     * @param superState
     *            the super state
     */
    CCLayout$SavedState(Parcelable superState) {
        super(superState);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel,
     * int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written last, after the super state, so the parcel constructor finds it at the same
        // position.
        out.writeInt(collapsed ? 1 : 0);
    }
}
