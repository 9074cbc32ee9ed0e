/*
 * Enumerates the overlay kinds and binds each to Android resource IDs: a layout, on, off and extra
 * icons, and on, off and extra texts. Toggle kinds such as MUTE, POWER, SHUFFLE, RECORD and REPEAT
 * fill icon and text slots, while the rest give at most a layout, with -1 in every unused slot.
 */
package com.ixdario.philipstvapp.ccoverlay;

import com.ixdario.philipstvapp.R;

public enum OverlayType {
    VOLUME(R.layout.volumeoverlay, -1, -1, -1, -1, -1, -1),
    /**
     * Toggle overlay: the first icon and text give the on state and the second give the off state,
     * and with no third state the extra slots stay -1.
     */
    MUTE(R.layout.toggleoverlay, R.drawable.cxc_ic_fo_mute_on, R.drawable.cxc_ic_fo_mute_off, -1, R.string.cxc_muted,
            R.string.cxc_unmuted, -1),
    TRACK(R.layout.channeloverlay, -1, -1, -1, -1, -1, -1),
    RECORDINGITEM(R.layout.channeloverlay, -1, -1, -1, -1, -1, -1),
    SLIDESHOW(R.layout.slideshowoverlay, -1, -1, -1, -1, -1, -1),
    CHANNEL(R.layout.channeloverlay, -1, -1, -1, -1, -1, -1),
    /**
     * A -1 layout means the kind has no layout of its own, as with COLOR and transport kinds such
     * as PLAY and NEXT.
     */
    COLOR(-1, -1, -1, -1, -1, -1, -1),
    STYLES(R.layout.stylesoverlay, -1, -1, -1, -1, -1, -1),
    PRESETS(R.layout.presetsoverlay, -1, -1, -1, -1, -1, -1),
    TUNING(R.layout.tuningoverlay, -1, -1, -1, -1, -1, -1),
    PLAYLIST(R.layout.playlistoverlay, -1, -1, -1, -1, -1, -1),
    PREVIOUS(-1, -1, -1, -1, -1, -1, -1),
    PLAY(-1, -1, -1, -1, -1, -1, -1),
    PAUSE(-1, -1, -1, -1, -1, -1, -1),
    NEXT(-1, -1, -1, -1, -1, -1, -1),
    SWIPE(-1, -1, -1, -1, -1, -1, -1),
    CLOSE(-1, -1, -1, -1, -1, -1, -1),
    SUBTITLE(R.layout.subtitleoverlay, -1, -1, -1, -1, -1, -1),
    POWER(R.layout.toggleoverlay, R.drawable.cxc_ic_fo_power_on, R.drawable.cxc_ic_fo_power_off, -1,
            R.string.cxc_power_on, R.string.cxc_power_off, -1),
    SHUFFLE(R.layout.toggleoverlay, R.drawable.cxc_ic_fo_shuffle_on, R.drawable.cxc_ic_fo_shuffle_off, -1,
            R.string.cxc_shuffle_on, R.string.cxc_shuffle_off, -1),
    RECORD(R.layout.toggleoverlay, R.drawable.cxc_ic_fo_record_on, R.drawable.cxc_ic_fo_record_off, -1,
            R.string.cxc_record_on, R.string.cxc_record_off, -1),
    RECORD_STOP(-1, -1, -1, -1, -1, -1, -1),
    /**
     * Only kind that fills the extra icon and text slots, giving a third, repeat-one state beside
     * on and off.
     */
    REPEAT(R.layout.toggleoverlay, R.drawable.cxc_ic_fo_repeat_on, R.drawable.cxc_ic_fo_repeat_off,
            R.drawable.cxc_ic_fo_repeat_1_on, R.string.cxc_repeat_on, R.string.cxc_repeat_off, R.string.cxc_repeat_one),
    AMBLOUNGE(-1, -1, -1, -1, -1, -1, -1),
    SPEED(R.layout.speedoverlay, -1, -1, -1, -1, -1, -1),
    BRIGHTNESS(R.layout.brightnessoverlay, -1, -1, -1, -1, -1, -1),
    SATURATION(R.layout.saturationoverlay, -1, -1, -1, -1, -1, -1),
    AMBILIGHT(-1, -1, -1, -1, -1, -1, -1),
    ROTATE(-1, -1, -1, -1, -1, -1, -1),
    STOP(-1, -1, -1, -1, -1, -1, -1),
    SHARE(-1, -1, -1, -1, -1, -1, -1),
    VOICESEARCHCLOSE(-1, -1, -1, -1, -1, -1, -1),
    VOICESEARCHLANGUAGE(R.layout.voicelanguageoverlay, -1, -1, -1, -1, -1, -1),
    VOICESEARCHTV(-1, -1, -1, -1, -1, -1, -1),
    RESET(-1, -1, -1, -1, -1, -1, -1),
    IMMERSION(R.layout.immersion_overlay, -1, -1, -1, -1, -1, -1);

    /**
     * Fields are declared in a different order than the constructor assigns them, so match by
     * name, not by position, when adding a slot.
     */
    final int offIconResId;
    final int onIconResId;
    final int extraIconResId;
    final int layoutResId;
    final int offTextResId;
    final int onTextResId;
    final int extraTextResId;

    /**
     * Maps the positional arguments to fields: i layout, j on icon, k off icon, l extra icon, i1
     * on text, j1 off text, k1 extra text.
     */
    OverlayType(int i, int j, int k, int l, int i1, int j1, int k1) {
        layoutResId = i;
        onIconResId = j;
        offIconResId = k;
        extraIconResId = l;
        onTextResId = i1;
        offTextResId = j1;
        extraTextResId = k1;
    }
}
