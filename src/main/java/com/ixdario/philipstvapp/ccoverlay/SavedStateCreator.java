/*
 * Parcelable creator that rebuilds the list overlay's saved state from a parcel and allocates
 * typed arrays of it during unparcelling.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.os.Parcel;
import android.os.Parcelable;

 final class SavedStateCreator implements Parcelable.Creator {

      @Override
      public final Object createFromParcel(Parcel parcel) {
           return new ControlOverlayList$SavedState(parcel, (byte)0);
      }

      @Override
      public final Object[] newArray(int i) {
           return new ControlOverlayList$SavedState[i];
      }

      SavedStateCreator() {
      }
 }
