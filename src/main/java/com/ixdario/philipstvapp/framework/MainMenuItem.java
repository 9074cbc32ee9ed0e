/*
 * Each constant is one main menu entry: an optional target that supplies the entry's submenu, an
 * icon, a title string, an enabled flag and a highlighted icon. MainMenuModel decides which
 * constants appear, and in what order, in populateRootList, so the display order does not follow
 * declaration order. MenuAdapter shows iconRes for a row and highlightIconRes for the selected
 * row. Enum constants are single instances, so each target object is shared and keeps any state
 * set on it, such as the activity assigned to the home adapters.
 */
package com.ixdario.philipstvapp.framework;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.cutv.CutvItemProvider;
import com.ixdario.philipstvapp.services.DeviceListAdapter;
import com.ixdario.philipstvapp.vod.VodStoreSelector;

/**
 * The items of the main menu.<br>
 *
 * Each item has its target, icon, title, enabled flag and highlighted icon.
 */
public enum MainMenuItem {
  /**
   * MainMenuModel casts the targets of WATCH_TV and TOP_PICKS to HomeMenuAdapter, so these two
   * must keep a HomeMenuAdapter target.
   */
  WATCH_TV(
      new HomeMenuAdapter(HomeCategory.WATCH_TV),
      R.drawable.mn_ic_watchtv,
      R.string.menu_watch,
      true,
      R.drawable.mn_ic_watchtv_hl),
  TOP_PICKS(
      new HomeMenuAdapter(HomeCategory.TOP_PICKS),
      R.drawable.mn_ic_toppicks,
      R.string.menu_pick,
      true,
      R.drawable.mn_ic_toppicks_hl),
  /**
   * A null target makes getChildAt return null for this row, so MenuAdapter hides the row's arrow.
   */
  NOW_ON_TV(null, R.drawable.mn_ic_nowontv, R.string.menu_now_on_tv, true, R.drawable.mn_ic_nowontv_hl),
  CHANNELS(null, R.drawable.mn_ic_channels, R.string.menu_channels, true, R.drawable.mn_ic_channels_hl),
  RECORDINGS(
      null, R.drawable.mn_ic_recordings, R.string.recordings_header, true, R.drawable.mn_ic_recordings_hl),
  TV_GUIDE(null, R.drawable.mn_ic_tvguide, R.string.menu_tv_guide, true, R.drawable.mn_ic_tvguide_hl),
  APPS(null, R.drawable.mn_ic_apps, R.string.menu_apps, true, R.drawable.mn_ic_apps_hl),
  GAMES(null, R.drawable.mn_ic_games, R.string.menu_games, true, R.drawable.mn_ic_games_hl),
  SMART_INFO(null, R.drawable.mn_ic_smartinfo, R.string.menu_smart_info, true, R.drawable.mn_ic_games_hl),
  LOUNGE_LIGHT(null, R.drawable.mn_ic_loungelight, R.string.menu_lounge_light, true, R.drawable.mn_ic_loungelight_hl),
  /**
   * populateRootList casts this target to DeviceListAdapter and sets its root label before listing
   * it.
   */
  CONTENT_BROWSER(
      new DeviceListAdapter(),
      R.drawable.mn_ic_contentbrowser,
      R.string.menu_content_browser,
      true,
      R.drawable.mn_ic_contentbrowser_hl),
  /**
   * Disabled, so the enabled check in populateRootList never adds this entry.
   */
  WATCH_LATER(
      null, R.drawable.mn_ic_contentbrowser, R.string.menu_watch_later, false, R.drawable.mn_ic_contentbrowser_hl),
  CUTV(
      new CutvItemProvider(),
      R.drawable.mn_ic_catchuptv,
      R.string.menu_catch_up_tv,
      true,
      R.drawable.mn_ic_catchuptv_hl),
  VOD(
      new VodStoreSelector(),
      R.drawable.mn_ic_videoondemand,
      R.string.menu_video_on_demand,
      true,
      R.drawable.mn_ic_videoondemand_hl),
  REMINDERS(null, R.drawable.mn_ic_reminder, R.string.reminders_header, true, R.drawable.mn_ic_reminder_hl),
  AMBILIGHT_HUE(
      null, R.drawable.mn_ic_ambilight_hue, R.string.menu_ambilight_hue, true, R.drawable.mn_ic_ambilight_hue_hl),
  AMBILIGHT(null, R.drawable.mn_ic_ambilight, R.string.menu_ambilight, true, R.drawable.mn_ic_ambilight_hl), ;
  /**
   * Android resource ids. titleRes is resolved to text through the panel's resources. iconRes is
   * returned by getOffset and highlightIconRes by getLevel in MainMenuModel.
   */
  final int iconRes, highlightIconRes, titleRes;

  /**
   * This field added for turn on or off for each menu item.
   */
  final boolean enabled;

  /**
   * The reference is final, but the object it points to is shared and mutated by callers.
   */
  public final Object target;

  /***
   * The Constructor is responsible for initialize all member
   * variables.
   *
   * @param target
   *          : Object
   * @param iconRes
   *          : Integer
   * @param titleRes
   *          : Integer
   * @param enabled
   *          : boolean
   * @param highlightIconRes
   *          : Integer
   */
  MainMenuItem(Object target, int iconRes, int titleRes, boolean enabled, int highlightIconRes) {
    // Only stores the values; no validation is done, so null targets and equal resource ids are
    // accepted.
    this.target = target;
    this.iconRes = iconRes;
    this.titleRes = titleRes;
    this.enabled = enabled;
    this.highlightIconRes = highlightIconRes;
  }
}
