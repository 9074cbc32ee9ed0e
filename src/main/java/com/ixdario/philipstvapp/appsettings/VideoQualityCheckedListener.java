/*
 * Radio group listener for the video quality panel: it copies the checked button's text into the
 * settings summary and stores the chosen position. If the panel is open, it starts a height
 * animation and marks the panel INTERMEDIATE. The panel's expand state lives in the view's tag and
 * is copied onto the current SettingItem.
 */
package com.ixdario.philipstvapp.appsettings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.HeightAnimation;

/**
 * OnCheckedChangeListener for video quality switch buttons, updates the selected quality label after
 * switch button selection, animates the panel when it is open and stores the selection in preferences
 */
final class VideoQualityCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final ApplicationSettings settings;
    private final View view;

    public VideoQualityCheckedListener(final ApplicationSettings applicationSettings, final View view) {
        super();
        this.settings = applicationSettings;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // Only the low button maps to position 1; every other id maps to 0.
        final int selPosition = (checkedId == R.id.video_quality_low) ? 1 : 0;
        final RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
        String quality = radioButton.getText().toString();
        settings.videoQualityText.setText(quality);

        Preferences.putInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS, selPosition);

        final ExpandState state = (ExpandState) view.getTag();
        if (state == ExpandState.OPEN) {
            // With an item height of 48 px and a radio height of 40 px, start is 88 and end is
            // 136, one extra item row; HeightAnimation is given end first, then start.
            final int startHeight = settings.getResources().getDimensionPixelSize(R.dimen.mn_setting_item_height)
                    + settings.getResources().getDimensionPixelSize(R.dimen.mn_transcode_radio_height);
            final int endHeight = startHeight +
                    settings.getResources().getDimensionPixelSize(R.dimen.mn_setting_item_height);
            final HeightAnimation heightAnimation = new HeightAnimation(view, false, endHeight, startHeight);
            view.startAnimation(heightAnimation);
            // Only OPEN triggers the animation, so a second change made while the tag is
            // INTERMEDIATE skips it.
            view.setTag(ExpandState.INTERMEDIATE);
        }

        // panelState is copied from the tag after any update above, keeping the item and the view
        // in step.
        if (settings.currentItem != null) {
            settings.currentItem.panelState = (ExpandState) view.getTag();
        }
    }
}
