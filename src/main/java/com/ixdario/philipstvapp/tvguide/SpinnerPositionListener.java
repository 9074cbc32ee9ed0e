/*
 * Selection listener that stores the chosen spinner position as
 * ChannelDetails.reminderOffsetIndex, keeping the raw index with no conversion to minutes.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class SpinnerPositionListener implements AdapterView.OnItemSelectedListener {

    final ChannelDetails details;
    final Spinner spinner;

    SpinnerPositionListener(ChannelDetails details, Spinner spinner) {
        this.details = details;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long l) {
        // setSelection re-applies the picked item, keeping the spinner and the stored index in
        // step.
        spinner.setSelection(position);
        details.reminderOffsetIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {

    }
}
