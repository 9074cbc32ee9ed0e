/*
 * Backs one home menu category as a FOLDER browse item whose children are MainMenuItem entries.
 * setExpanded rebuilds the item list from each item's enabled flag, from Preferences switches and,
 * for watch TV, from device checks through DeviceFunctionFactory. The positional getters then read
 * names, icon resources and targets from that list. Selection is kept per category, and
 * setSelected both stores it and forwards the item to the activity. This class reads the activity
 * but never assigns it, so it must be set before getName or setSelected run.
 */
package com.ixdario.philipstvapp.framework;

import android.os.Handler;
import android.os.Message;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter implements Handler.Callback, BrowseItem {

    private static final String TAG = HomeMenuAdapter.class.getSimpleName();
    /**
     * Set by addChild; getPath reads the parent's selected entry name through it.
     */
    private BrowseItem parentAdapter = null;
    JeevesLauncherActivity activity;
    /**
     * Raw list of MainMenuItem values, rebuilt on every setExpanded; each positional getter casts
     * its elements, and those without a range check throw for positions outside it.
     */
    final List items = new ArrayList();
    /**
     * Only the index matching this instance's category is read or written; the other stays 0.
     */
    private int watchTvIndex = 0;
    private int topPicksIndex = 0;

    private HomeCategory category;

    /**
     * Matches by name and returns the first equal position; no match or a null name yields 0, the
     * first entry.
     */
    private int indexOfItem(MainMenuItem menuItem) {
        for (int i = 0; i < items.size(); i++) {
            if (menuItem.name() != null && menuItem.name().equals(((MainMenuItem) items.get(i)).name())) {
                return i;
            }
        }
        return 0;
    }

    public HomeMenuAdapter(HomeCategory category) {
        this.category = category;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(BrowseItem parent) {
        // Stores the argument as this item's parent for getParent and getPath; it adds nothing to
        // items.
        parentAdapter = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTag() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BrowseItem getParent() {
        return parentAdapter;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(Object object) {
        // Do nothing
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setImage(HybridImageView imageView, int index) {
        // Do nothing
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpanded(boolean expanded) {
        // Preferences are read on every call and the expanded argument is never read, so each call
        // rebuilds the list from current settings, a collapse included.
        boolean flagNOW_ON_TV = Preferences.getBoolean(SettingKey.BOOL_NOWONTV_SUPPORTED);
        boolean flagCUTV = Preferences.getBoolean(SettingKey.BOOL_CUTV_SUPPORTED);
        boolean flagVOD = Preferences.getBoolean(SettingKey.BOOL_VOD_SUPPORTED);
        switch (category) {
            case TOP_PICKS:
                // Each expand leaves the selection at 0: the item at 0 matches itself in
                // indexOfItem, and a null name also yields 0.
                topPicksIndex = 0;
                if (topPicksIndex < items.size() && topPicksIndex >= 0 &&
                    items.get(topPicksIndex) != null) {
                    topPicksIndex = indexOfItem(
                            (MainMenuItem) items.get(topPicksIndex));
                }
                items.clear();
                // Top picks keeps the order NOW_ON_TV, CUTV, VOD, each added only when its enabled
                // flag and its preference are both true; with CUTV's preference off the list is
                // [NOW_ON_TV, VOD].
                if (MainMenuItem.NOW_ON_TV.enabled && flagNOW_ON_TV) {
                    items.add(MainMenuItem.NOW_ON_TV);
                } else {
                    items.remove(MainMenuItem.NOW_ON_TV);
                }
                if (MainMenuItem.CUTV.enabled && flagCUTV) {
                    items.add(MainMenuItem.CUTV);
                } else {
                    items.remove(MainMenuItem.CUTV);
                }
                if (MainMenuItem.VOD.enabled && flagVOD) {
                    items.add(MainMenuItem.VOD);
                } else {
                    items.remove(MainMenuItem.VOD);
                }
                break;
            case WATCH_TV:
                watchTvIndex = 0;
                if (watchTvIndex < items.size() && watchTvIndex >= 0 &&
                    items.get(watchTvIndex) != null) {
                    watchTvIndex = indexOfItem(
                            (MainMenuItem) items.get(watchTvIndex));
                }
                items.clear();
                // CHANNELS depends only on its enabled flag and is added before the EPG check.
                if (MainMenuItem.CHANNELS.enabled) {
                    items.add(MainMenuItem.CHANNELS);
                }
                // TV guide, recordings and reminders are added only when isEpgAvailable returns
                // false; otherwise watch TV shows at most CHANNELS.
                if (!DeviceFunctionFactory.isEpgAvailable(JeevesLauncherActivity.getAppEngine())) {
                    if(MainMenuItem.TV_GUIDE.enabled) {
                        items.add(MainMenuItem.TV_GUIDE);
                    } else {
                        items.remove(MainMenuItem.TV_GUIDE);
                    }
                    AppEngine appEngine = JeevesLauncherActivity.getAppEngine();
                    // With no engine or no selected device the device check defaults to supported,
                    // leaving the enabled flag and the preference to decide; notHotelTV below
                    // follows the same rule.
                    boolean recordingSupported = true;
                    if (appEngine != null && appEngine.selectedDevice != null) {
                        recordingSupported = DeviceFunctionFactory.isRecordingFeatureSupported(appEngine.selectedDevice);
                    }
                    new StringBuilder("recordings isenable :").append(MainMenuItem.RECORDINGS.enabled);
                    new StringBuilder("BOOL_RECORDING_SUPPORTED  :").append(Preferences.getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED));

                        // Recordings need all three: the enabled flag, BOOL_RECORDING_SUPPORTED
                        // and device support.
                        if (MainMenuItem.RECORDINGS.enabled && Preferences.getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED) && recordingSupported) {
                            items.add(MainMenuItem.RECORDINGS);
                        } else {
                            items.remove(MainMenuItem.RECORDINGS);
                        }

                    boolean notHotelTV = true;
                    if (appEngine != null && appEngine.selectedDevice != null) {
                        notHotelTV = DeviceFunctionFactory.isNotHotelTv(appEngine.selectedDevice);
                    }
                    // Reminders need the enabled flag, BOOL_REMAINDERS_SUPPORTED and a device that
                    // isNotHotelTv accepts.
                    if(MainMenuItem.REMINDERS.enabled && Preferences.getBoolean(SettingKey.BOOL_REMAINDERS_SUPPORTED) && notHotelTV) {
                        items.add(MainMenuItem.REMINDERS);
                    } else {
                        items.remove(MainMenuItem.REMINDERS);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemType getType() {
        return ItemType.FOLDER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        // Returns the name of the parent's currently selected entry, or an empty string when no
        // parent was set.
        String str = "";
        if (parentAdapter != null) {
            str = parentAdapter.getName(parentAdapter.getSelectedIndex());
        }
        return str;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectedIndex(int selectedIndex) {
        switch (category) {
            case TOP_PICKS:
                topPicksIndex = selectedIndex;
                break;
            case WATCH_TV:
                watchTvIndex = selectedIndex;
                break;
            default:
                watchTvIndex = 0;
                topPicksIndex = 0;
                break;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getSelectedIndex() {
        switch (category) {
            case TOP_PICKS:
                return topPicksIndex;
            case WATCH_TV:
                return watchTvIndex;
            default:
                return 0;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(ItemListener listener) {
        // Do nothing
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelectableAt(int position) {
        // Any position below the list size is selectable, so positions past the end are rejected.
        return (items != null && items.size() > position);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getOffset(int position) {
        // Returns the item's iconRes; getLevel returns its highlightIconRes.
        return ((MainMenuItem) items.get(position)).iconRes;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelected(int pos, boolean isSelected) {
        // The index is stored before the activity is told, so a getSelectedIndex call from that
        // callback sees the new position; isSelected is not read.
        setSelectedIndex(pos);
        activity.onMainMenuItemSelected((MainMenuItem) items.get(pos));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildCount() {
        return (items != null)? items.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        return getChildCount() != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public BrowseItem getChildAt(int position) {
        // The item's target must be a BrowseItem, or the cast throws ClassCastException.
        return (BrowseItem) ((MainMenuItem) items.get(position)).target;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // Returns null at or past the end rather than throwing.
        return (position < items.size())?
                items.get(position) : null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize() {
        return (items != null)? items.size() : 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName(int index) {
        String name = null;
        if (items != null && items.size() > index) {
            MainMenuItem menuItem = (MainMenuItem) items.get(index);
            if (menuItem != null) {
                // Resolves titleRes through the activity's resources; returns null when index is
                // at or past the end.
                name = activity.getResources().getString(menuItem.titleRes);
            }
        }
        return name;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getLevel(int position) {
        return ((MainMenuItem) items.get(position)).highlightIconRes;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(int position) {
        return null;
    }
}
