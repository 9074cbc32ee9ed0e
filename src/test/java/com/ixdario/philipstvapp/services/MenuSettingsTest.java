package com.ixdario.philipstvapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.tv.TvSettings;

/** The TV's settings menu: downloaded after pairing, kept in MenuSettingsDatabase, followed when the TV changes. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /**
     * The menu's structure, its English texts and version are stored; a brightness set on the TV's own menu reaches
     * the app, whose Ambilight screen opens its brightness overlay on it.
     */
    @Test
    public void menuIsStoredAndFollowsTheTv() throws Exception {
        // The TV data manager is a capability of the paired device; its service holds the menu
        // database.
        TvDataManager data = (TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER);
        MenuSettingsDatabase database = data.service.menuSettingsDatabase;
        TvSettings menu = paired.tv.settings;
        Screens.within("the TV's menu stored", () -> data.ambilightManager.menuFetched && menu.isRead()
                && database.getMenuNodes().containsKey(menu.node("ambilight_brightness").id));
        Map<Integer, NodeStaticStructure> nodes = database.getMenuNodes();
        assertEquals("ambilight_saturation", nodes.get(menu.node("ambilight_saturation").id).context);
        // English strings are keyed by the node's string id, while getMenuStrings() is keyed by
        // name.
        assertEquals("Brightness", database.getEnglishMenuStrings().get(menu.node("ambilight_brightness").stringId));
        assertEquals("Follow colour", database.getMenuStrings().get("ambilight_follow_color"));
        assertNotNull(Preferences.getString(SettingKey.STRING_MENU_SETTINGS_ETAG)); // the menu's version (ETag)

        // The value 3 is what the overlay must show at the end.
        menu.set("ambilight_brightness", 3); // on the TV's own menu
        // The change reaches the app only when it reads the values again. Opening the screen
        // before then would show the old value.
        Screens.within("the app reading the TV's values again", () -> menu.isRead());
        Screens.openMenu(paired.launcher, R.string.menu_ambilight);
        paired.launcher.findViewById(R.id.al_accept).performClick();
        Screens.settled(paired);
        paired.launcher.findViewById(R.id.btn_brightness).performClick();
        // Runs the queued main-thread work, so the overlay's text is set before it is read.
        PairedTv.idle();
        View text = paired.launcher.findViewById(R.id.text);
        assertEquals("3", ((TextView) text).getText().toString());
    }
}
