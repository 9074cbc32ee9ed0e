package com.ixdario.philipstvapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.base.LifecycleListener;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.LeftPanel;
import com.ixdario.philipstvapp.framework.MainMenuItem;
import com.ixdario.philipstvapp.framework.MenuOption;
import com.ixdario.philipstvapp.framework.OverScrollView;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.widgets.EventNotification;
import com.ixdario.philipstvapp.widgets.PanelCallbacks;
import com.ixdario.philipstvapp.widgets.RightContainerLayout;
import com.ixdario.philipstvapp.widgets.ThreePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main activity: hosts the shell (a ThreePanel with the left menu panel, the main panel with
 * the TopBar and the screen in R.id.main_container, and the right container), binds the AppEngine and
 * switches between the main screens when a menu item is chosen.
 */
public class JeevesLauncherActivity extends BaseFragmentActivity implements PanelCallbacks {

    private static final String TAG = JeevesLauncherActivity.class.getSimpleName();

    private static final String LEFT_PANEL_TAG = LeftPanel.class.getSimpleName();

    private static JeevesLauncherActivity instance = null;

    /** Hue lights as "id,bridge,desc,prio" strings. */
    public static List instances = new ArrayList();

    public ThreePanel threePanel;
    public TopBar topBar;
    public OverScrollView overScrollView;
    public RightContainerLayout rightContainer;
    public EventNotification eventNotification;
    public FragmentManager fragmentManager;

    public boolean portrait = true;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean isRemoteControlIntent = false;
    public boolean showingDetails = false;
    public boolean pairingPending = false;

    private boolean panelOpen = false;
    public boolean contentPlaying = false;
    private boolean engineBound = false;

    public static JeevesLauncherActivity getInstance() {
        return instance;
    }

    public static TvDataManager getTvDataManager() {
        return getDataManagerFromEngine();
    }

    /** Clears the static state kept across screens. */
    public static void initStatics() {
        instances.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.jeeves_launcher);

        fragmentManager = getSupportFragmentManager();
        threePanel = (ThreePanel) findViewById(R.id.three_panel);
        topBar = (TopBar) findViewById(R.id.top_bar);
        overScrollView = (OverScrollView) findViewById(R.id.over_scroll_view);
        rightContainer = (RightContainerLayout) findViewById(R.id.right_container);
        eventNotification = (EventNotification) findViewById(R.id.event_notification);
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        threePanel.setPanelChangeListener(this);

        if (fragmentManager.findFragmentByTag(LEFT_PANEL_TAG) == null) {
            fragmentManager.beginTransaction().replace(R.id.left_frame, new LeftPanel(), LEFT_PANEL_TAG)
                    .commit();
        }

        engineBound = bindService(new Intent(this, AppEngine.class), this, Context.BIND_AUTO_CREATE);

        isRemoteControlIntent = "remote_control_notification".equals(getIntent().getStringExtra("intent_indentifier"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isRemoteControlIntent = "remote_control_notification".equals(intent.getStringExtra("intent_indentifier"));
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (engineBound) {
            unbindService(this);
            engineBound = false;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Back closes an open side panel first, then leaves the screen in main. */
    @Override
    public void onBackPressed() {
        if (threePanel != null && (threePanel.isLeftPanelOpen() || threePanel.isRightPanelOpen())
                && fragmentManager.findFragmentById(R.id.main_container) != null) {
            threePanel.closePanels();
            return;
        }
        BaseMainFragment current = getMainFragment();
        if (current != null && !current.allowsBackNavigation()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() == 0 && current != null) {
            // Home: the menu in the left panel.
            fragmentManager.beginTransaction().remove(current).commit();
            overScrollView.setCurrentFragment(null);
            threePanel.openLeftPanel();
            return;
        }
        super.onBackPressed();
    }

    /** Same as the device back key, for screens that go back themselves. */
    public void handleBackNavigation() {
        onBackPressed();
    }

    // ===================================================================== BaseFragmentActivity

    @Override
    public void onTvSelectionChanged() {
        refreshLeftPanel(true);
    }

    @Override
    public void onCapabilityAdded() {
        refreshLeftPanel(true);
    }

    @Override
    public void onCapabilityLost() {
        refreshLeftPanel(true);
    }

    /** No screen tracking is attached to this activity. */
    @Override
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    // ===================================================================== navigation

    private BaseMainFragment getMainFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_container);
        return fragment instanceof BaseMainFragment ? (BaseMainFragment) fragment : null;
    }

    /** Puts a screen in main (replacing the one there, no back stack) and shows main. */
    private void showMainFragment(BaseMainFragment fragment, String name) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment, name).commit();
        overScrollView.setCurrentFragment(fragment);
        threePanel.closePanels();
    }

    /** Puts a fragment in the given container, on the back stack under the given name. */
    public void addFragmentToBackStack(Fragment fragment, int containerId, String name) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
        if (containerId == R.id.main_container && fragment instanceof BaseMainFragment) {
            overScrollView.setCurrentFragment((BaseMainFragment) fragment);
        }
    }

    /** A root item of the menu was chosen: shows its screen. */
    public void showMenuItem(MainMenuItem item) {
        BaseMainFragment fragment = null;
        switch (MenuOption.valueOf(item.name())) {
            case WATCH_TV:
            case TOP_PICKS:
                // Their sub items are listed in the left panel.
                threePanel.openLeftPanel();
                return;
            default:
                break;
        }
        if (fragment != null) {
            showMainFragment(fragment, item.name());
        }
    }

    /** A sub item of the home menu (WATCH_TV, TOP_PICKS) was chosen. */
    public void onMainMenuItemSelected(MainMenuItem item) {
        showMenuItem(item);
    }

    /** A menu of the left panel was opened: the screen in main follows it. */
    public void showMenu(BrowseItem menu, boolean activated, boolean fromSearch) {
        onMenuItemClicked(menu, activated, fromSearch);
    }

    /** An item of the left panel's menu was clicked: the screen in main handles it. */
    public void onMenuItemClicked(BrowseItem item, boolean fromDetailClick, boolean fromSearch) {
        BaseMainFragment current = getMainFragment();
        if (current != null) {
            current.handleFrameworkEvent(item);
        }
    }

    public void popSearchNavigation() {
        fragmentManager.popBackStack(Screen.SEARCH_NAVIGATION.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void resetOverScroll() {
        overScrollView.resetState();
    }

    public void refreshLeftPanel(boolean refresh) {
        // The left panel rebuilds its menu on its message 1000.
        Fragment leftPanel = fragmentManager.findFragmentByTag(LEFT_PANEL_TAG);
        if (leftPanel instanceof LeftPanel) {
            ((LeftPanel) leftPanel).handleMessage(Message.obtain(null, 1000));
        }
    }

    public void setTopBarTitle(String title) {
        topBar.setTitle(title);
    }

    public void setTopBarTitleFromMenu(Screen screen) {
        topBar.setTitle(screen);
    }

    /** Whether the screen of that name is the one in main. */
    public boolean isScreenShown(Screen screen) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_container);
        return fragment != null && screen.name().equals(fragment.getTag());
    }

    // ===================================================================== panels

    public boolean isThreePanelOpen() {
        return threePanel.isLeftPanelOpen() || threePanel.isRightPanelOpen();
    }

    public boolean isPanelOpen2() {
        return isPanelOpen();
    }

    public void setPanelOpen(boolean open) {
        panelOpen = open;
    }

    public void setContentPlaying(boolean playing) {
        contentPlaying = playing;
    }

    /** Opens (true) or closes (false) the right container. */
    public void animateRightContainer(boolean expand) {
        if (expand) {
            rightContainer.expand();
        } else {
            rightContainer.collapse();
        }
    }

    public void expandRightContainer() {
        if (!rightContainer.isExpanded()) {
            rightContainer.expand();
        }
    }

    @Override
    public boolean isPanelOpen() {
        return panelOpen;
    }

    @Override
    public void onLeftPanelToggled(boolean verticalDragCase) {
    }

    @Override
    public void onMiddlePanelToggled(boolean verticalDragCase) {
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onPanelDocked() {
        panelOpen = true;
    }

    @Override
    public void onRightPanelToggled(boolean verticalDragCase) {
    }

    // ===================================================================== sharing

    /** Offers the text to the apps that share plain text. */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }
}
