/*
 * Selection listener for a padding spinner: each choice sets ChannelDetails.startPadding in
 * seconds and moves a thumbnail's image level to match, so later recording requests read the
 * chosen padding.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

final class DurationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ChannelDetails details;
    final Spinner spinner;
    final ImageView imageView;

    DurationSpinnerListener(ChannelDetails details, Spinner spinner, ImageView thumbView) {
        this.details = details;
        this.spinner = spinner;
        this.imageView = thumbView;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View child, int position, long l) {
        spinner.setSelection(position);
        ((TextView) adapterView.getChildAt(0)).setTextColor(AppUtils.getColor(details.getResources(), R.color.dialog_text_color));
        // each spinner step is five minutes, stored in seconds
        details.startPadding = position * 5 * 60;
        // Level scales from 0 to 10000 over 30 minutes: position 3 gives 15/30 of 10000 = 5000 and
        // a startPadding of 900 seconds, and position 6 reaches 10000.
        imageView.setImageLevel((int) (10000F * ((float) (position * 5) / 30F)));
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {

    }
}
