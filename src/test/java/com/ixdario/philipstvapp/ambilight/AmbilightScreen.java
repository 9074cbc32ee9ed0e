package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.widgets.HorizontalListView;

import org.junit.After;
import org.junit.Before;

import java.util.Map;

import standin.tv.TvAmbilight;

/**
 * What the Ambilight tests share: the app started and paired with the TV stand-in, the Ambilight screen opened
 * from the home menu and what a user does on it. One test a class: each class runs in its own process, as the
 * app's engine threads outlive a test.
 */
public abstract class AmbilightScreen {

    /**
     * Set for each test in setUp.
     */
    PairedTv paired;
    TvAmbilight tv;

    @Before
    public void setUp() throws Exception {
        paired = PairedTv.start();
        tv = paired.tv.ambilight;
    }

    @After
    public void tearDown() {
        // Runs after a failure too, so the TV and the app are always stopped.
        paired.stop();
    }

    /** Opens the Ambilight screen from the home menu (the legal note accepted) and waits for its mode cards. */
    HorizontalListView openAmbilight() throws InterruptedException {
        Screens.openMenu(paired.launcher, R.string.menu_ambilight);
        paired.launcher.findViewById(R.id.al_accept).performClick();
        HorizontalListView modes = (HorizontalListView) paired.launcher.findViewById(R.id.ambilight_modes);
        // Three cards: index 0 follow video, 1 follow audio, 2 follow colour.
        Screens.within("the mode cards", () -> modes.getChildCount() == 3);
        Screens.settled(paired);
        return modes;
    }

    /** Taps the mode card; the TV takes the mode and the app reads its menu again. */
    void tapCard(HorizontalListView modes, int index, String style) throws InterruptedException {
        View card = modes.getChildAt(index);
        // The card's bounds are relative to the list, so this point is the card's centre in the
        // list's own frame.
        Screens.tap(modes, card.getLeft() + card.getWidth() / 2f, card.getTop() + card.getHeight() / 2f);
        Screens.within(style + " on the TV", () -> style.equals(tv.getStyle()));
        Screens.settled(paired);
    }

    /** Taps the control of the contextual control bar that shows this label. */
    void tapControl(int label) throws InterruptedException {
        String text = paired.launcher.getString(label);
        Screens.within("the control " + text, () -> controlLabelled(paired.launcher.findViewById(R.id.ambilight_cc), text) != null);
        // The control is looked up again after the wait instead of being kept from it.
        Screens.tapCenter(controlLabelled(paired.launcher.findViewById(R.id.ambilight_cc), text));
    }

    /** The list of the contextual control whose label shows this text. */
    private static View controlLabelled(View view, String label) {
        // Depth-first; the first matching label wins. contentEquals also matches styled text. The
        // label's parent must be a ViewGroup.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            // The control is the first child of the label's parent.
            return ((ViewGroup) view.getParent()).getChildAt(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = controlLabelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no label in the tree shows this text.
        return null;
    }

    /** The mode of the card with its custom preset (past the presets in the overlay): expert settings on the TV. */
    void chooseCustom(int card, String style) throws InterruptedException {
        tapCard(openAmbilight(), card, style);
        tapControl(R.string.al_cxc_presets);
        Screens.chooseInOverlay(paired.launcher, -200);
        Screens.within("expert settings on the TV", () -> tv.getExpertSettings() != null);
    }

    /** Opens the colour wheel with the colour control and sets two colours on it. */
    void pickTwoColours() throws InterruptedException {
        tapControl(R.string.al_cxc_color);
        Screens.within("the colour wheel", () -> paired.launcher.findViewById(R.id.colorwheel_layout) != null);
        paired.launcher.findViewById(R.id.primary_color_picker_image_view).performClick();
        // Hue 0 counts as not yet set, so the first colour must land away from hue 0.
        Screens.within("the colour on the TV", () -> !"0".equals(expertColor("color", "hue")));
        int single = Integer.parseInt(expertColor("color", "hue"));
        // With one colour there is no spread yet.
        assertEquals("0", expertColor("colorDelta", "hue"));
        paired.launcher.findViewById(R.id.secondary_color_picker_image_view).performClick();
        Screens.within("the second colour on the TV", () -> !"0".equals(expertColor("colorDelta", "hue")));
        // the TV gets the middle of the two colours and half their distance
        int delta = Integer.parseInt(expertColor("colorDelta", "hue"));
        // Hue wraps at 256: for example, 200 and a delta of 100 give (200 + 100) % 256 = 44.
        assertEquals((single + delta) % 256, Integer.parseInt(expertColor("color", "hue")));
    }

    /**
     * The TV must have expert settings, or this throws. Returns null when the colour entry is not
     * a map, and "null" when the key is missing.
     */
    String expertColor(String color, String key) {
        Object value = ((Map<?, ?>) tv.getExpertSettings()).get(color);
        return value instanceof Map ? String.valueOf(((Map<?, ?>) value).get(key)) : null;
    }

    /**
     * null when the TV has no expert settings, and "null" when the key is missing.
     */
    String expert(String key) {
        Object settings = tv.getExpertSettings();
        return settings instanceof Map ? String.valueOf(((Map<?, ?>) settings).get(key)) : null;
    }
}
