/*
 * Enumerates screens, each paired with a string resource id for its label or -1 when it has none.
 * Code that shows a title reads labelResId, as VodDetailsUpdateTask does for VOD.
 */
package com.ixdario.philipstvapp;

public enum Screen {
    /**
     * Several constants share a label: RECORDINGS and RECORDING_DETAILS both use search_tv_rec,
     * and VOD and VOD_DETAILS both use menu_video_on_demand, so the label alone does not identify
     * the screen. Ordinals follow this listing, and EnumSwitchMaps reads them at class
     * initialization, so reordering here is picked up there.
     */
    MENU(-1), MAIN(-1), PLAYER(-1), PLAYER_DOCK(-1), SETTINGS(R.string.settings_header), PAIR_TV(R.string.settings_select_tv), APP_LOCK(
            R.string.settings_app_lock), VIDEO_QUALITY(R.string.settings_video_quality), APPLOCK_LAUNCH_MODE(-1), APPLOCK_OPTIONS(
            R.string.settings_app_lock), CONTENT_BROWSER(R.string.menu_content_browser), VOICE_LANGUAGE(
            R.string.settings_voice_language), SETTINGS_LEGAL_NOTICE(R.string.settings_legal_notice), SETTINGS_OPEN_SOURCE_LICENCE(
            R.string.settings_license), SETTINGS_ABOUT(R.string.settings_about), SETTINGS_DEVICE_NAME(
            R.string.settings_device_name), CHANNELS(R.string.menu_channels), SETTINGS_FILE_SHARING(
            R.string.settings_file_sharing), SETTINGS_NOTIFICATION(R.string.control_notification_show), TV_GUIDE_PROGRAM_DETAILS(
            R.string.menu_channels), RECORDINGS(R.string.search_tv_rec), RECORDING_DETAILS(R.string.search_tv_rec), APPS(
            R.string.menu_apps), GAMES(R.string.menu_games), SMART_INFO(R.string.menu_smart_info), WATCH_LATER(
            R.string.menu_watch_later), SEARCH_NAVIGATION(-1), TV_GUIDE(
            R.string.menu_tv_guide), RECORDING_SUPPORTED(R.string.recordings_header), REMAINDERS_SUPPORTED(
            R.string.reminders_header), APP_BOARDING(-1), NOW_ON_TV(R.string.menu_now_on_tv), CUTV(
            R.string.menu_catch_up_tv), CUTV_DETAILS(R.string.menu_catch_up_tv), LOUNGE_LIGHT(
            R.string.menu_lounge_light), LOUNGELIGHT_GALLERY(R.string.al_select_from_photo), MENU_REMINDERS(
            R.string.reminders_header), VOD(R.string.menu_video_on_demand), VOD_DETAILS(
            R.string.menu_video_on_demand), AMBILIGHTPLUS_HUE(R.string.menu_ambilight_hue), AMBILIGHTPLUS_HUE_TABLET(
            R.string.menu_ambilight_hue), HUELINK(R.string.alh_list_bridge), LAMP_CONFIGURE(
            R.string.alh_select_bulbs), AMBILIGHT_BRIDGE_LINK(R.string.alh_list_bridge), HUE_BULB_LIST(
            -1), CHANNEL_REORDER(-1), AMBILIGHT(R.string.menu_ambilight), FOLLOW_AUDIO(
            R.string.al_follow_music), FOLLOW_TV(R.string.al_follow_video), FOLLOW_APP(
            R.string.al_follow_app), FOLLOW_COLOR(R.string.al_follow_color), FOLLOW_AUDIO_SELECT_COLOR(
            R.string.al_follow_music), REMOTE_CONTROL(R.string.control_tv_control), MANUAL_PAIR_SCREEN(
            R.string.manual_pairing);

    /**
     * -1 marks a screen with no label; since -1 is not a valid resource id, Resources.getString
     * would throw Resources.NotFoundException for it, so check before looking it up.
     */
    public final int labelResId;

    private Screen(int i) {
        this.labelResId = i;
    }
}
