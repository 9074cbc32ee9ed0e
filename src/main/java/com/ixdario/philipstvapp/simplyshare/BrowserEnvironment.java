/*
 * Exposes a ContentBrowserFragment's state to the MediaGridAdapter base. Each getter reads the
 * fragment's field when it is called, so the grid sees the fragment's current menu, mode,
 * activity, selection manager and scroll flag, not values captured at construction.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;

import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.Map;

final class BrowserEnvironment extends MediaGridAdapter {

    final ContentBrowserFragment browser;

    BrowserEnvironment(ContentBrowserFragment browser) {
        this.browser = browser;
    }

    @Override
    public BrowseItem getDataSet() {
        return browser.currentMenu;
    }

    @Override
    public BrowserMode getDisplayMode() {
        return browser.browseMode;
    }

    @Override
    public Activity getHostActivity() {
        return browser.launcherActivity;
    }

    @Override
    public AppEngine getAppEngine() {
        return AppEngine.getInstance();
    }

    @Override
    public ControlPointManager getSelectionManager() {
        return browser.selectionManager;
    }

    /**
     * Supplies the playlist manager's removed-keys map as the selected keys.
     */
    @Override
    public Map getSelectedKeys() {
        return browser.playlistManager.getRemovedKeys();
    }

    /**
     * Reports pending exactly while the fragment's scrolling flag is set.
     */
    @Override
    public boolean isPending() {
        return browser.scrolling;
    }
}
