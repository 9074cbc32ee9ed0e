package com.ixdario.philipstvapp.appsettings;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Robolectric's spinner tells its OnItemSelectedListener of every setSelection, before the item is selected and
 * even when it already is; Android tells it once the item is selected, and only of a change. Searchlayout sets
 * its voice language spinner on each language change its own listener posts, so without this the two call each
 * other without end, reading the item selected before.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // A position already selected is ignored, so the listener hears only of a change.
        if (position != spinner.getSelectedItemPosition()) {
            // The two-argument form is not shadowed here, so this does not recurse. It selects the
            // item before the listener is told.
            spinner.setSelection(position, false); // selected at once, as a spinner laid out is
            // The listener is told once, with the item already selected.
            super.setSelection(position);
        }
    }
}
