package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.List;

/**
 * Places one lamp of the TV's Hue configuration. The first card (LampCardAdapter) shows the TV: the lamp is
 * dragged to the side of the screen it stands at (its Angle). The second shows the TV and the viewer: the
 * lamp is dragged to its distance (its Distance). A tap on the card beside the lamp turns to the other card.
 * The placement is kept in the lamp's LampInfo; BulbListFragment sends the configuration to the TV.
 */
public class LampConfigure extends BaseMainFragment implements BulbConfigChangeListener, View.OnClickListener {
    static final String TAG = LampConfigure.class.getSimpleName();

    /** The Hue identifier of the lamp placed. */
    String lightId;

    JeevesLauncherActivity activity;

    private final LampCardAdapter cardAdapter = new LampCardAdapter(this, (byte) 0);
    private FrameLayout cardFrame;
    private HueBulbPlacementOverlay overlay;
    private PlacementMode mode = PlacementMode.ANGLE_VIEW;

    /**
     * Null when the engine, its Hue manager or the lamp list is missing, or no lamp's identifier
     * matches lightId (ignoring case).
     */
    private LampInfo findLamp() {
        AppEngine engine = AppEngine.getInstance();
        List lamps = engine != null && engine.ambilightHueManager != null ? engine.ambilightHueManager.config.lamps : null;
        if (lamps != null) {
            for (Object lamp : lamps) {
                if (((LampInfo) lamp).identifier.equalsIgnoreCase(lightId)) {
                    return (LampInfo) lamp;
                }
            }
        }
        return null;
    }

    /**
     * Null when there is no engine, bridge model or cached light list, or no cached light has
     * lightId (ignoring case).
     */
    private PHLight findLight() {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null && engine.bridgeModel != null && engine.bridgeModel.getCachedLights() != null) {
            for (PHLight light : engine.bridgeModel.getCachedLights()) {
                if (light.getIdentifier().equalsIgnoreCase(lightId)) {
                    return light;
                }
            }
        }
        return null;
    }

    private void showCard() {
        // Only one card is ever in the frame; the old one goes before the new one is added.
        cardFrame.removeAllViews();
        // The card is picked by the mode's ordinal, so the order of PlacementMode's constants
        // decides which card each mode shows.
        cardFrame.addView(cardAdapter.getView(mode.ordinal(), null, cardFrame));
        // The overlay lays the lamp out for the card now shown, so it is told the mode and laid
        // out again.
        overlay.viewMode = mode;
        overlay.requestLayout();
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.AMBILIGHT_OVERVIEW;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a JeevesLauncherActivity, otherwise this cast throws.
        this.activity = (JeevesLauncherActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(activity);
        cardFrame = new FrameLayout(activity);
        cardFrame.setOnClickListener(this);
        root.addView(cardFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay = new HueBulbPlacementOverlay(activity);
        overlay.setBulbConfigChangeListener(this);
        // The lamp moves over the whole card: the overlay's edges are its own bounds, its zones are
        // worked out again whenever they change.
        overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size resets the edges; a move of the same size leaves them and
                // the zones as they are.
                if (overlay.rightEdge != right - left || overlay.bottomEdge != bottom - top) {
                    overlay.leftEdge = 0;
                    overlay.topEdge = 0;
                    overlay.rightEdge = right - left;
                    overlay.bottomEdge = bottom - top;
                    overlay.onLayout(true, left, top, right, bottom);
                }
            }
        });
        root.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LampInfo lamp = findLamp();
        // The manager's placement and viewer plane are the defaults; a stored label of the lamp
        // that equals a constant's label replaces them.
        AmbilightHueManager manager = AppEngine.getInstance().ambilightHueManager;
        ScreenSide side = manager.placement;
        ViewerPlacement distance = manager.viewerPlane;
        if (lamp != null) {
            for (ScreenSide s : ScreenSide.values()) {
                // The angle is kept in bridgeName and the distance in description, the same fields
                // onBulbMoved writes.
                if (s.label.equals(lamp.bridgeName)) {
                    side = s;
                }
            }
            for (ViewerPlacement p : ViewerPlacement.values()) {
                if (p.label.equals(lamp.description)) {
                    distance = p;
                }
            }
        }
        HueBulb bulb = new HueBulb(activity);
        bulb.setId(0);
        // The tag carries the lamp's id; onBulbMoved only accepts a move whose tag matches the
        // lamp's identifier.
        bulb.setTag(lightId);
        PHLight light = findLight();
        bulb.setPHLight(light);
        // The Hue name of the light, or its id when the bridge has no cached light for it.
        bulb.setText(light != null ? light.getName() : lightId);
        bulb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ab_list_ic_bulb_checked_n, 0, 0);
        bulb.setAngleConfig(side);
        bulb.setDistanceConfig(distance);
        if (lamp != null) {
            // Without a stored lamp the bulb keeps its own brightness.
            bulb.setBrightness(lamp.priority);
        }
        overlay.addView(bulb);
        showCard();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no activity, onShown leaves the top bar alone.
        activity = null;
    }

    @Override
    public final void onShown() {
        super.onShown();
        if (activity != null) {
            TopBar topBar = activity.topBar;
            topBar.setTitle(Screen.LAMP_CONFIGURE);
            topBar.setupLeftButton(true);
        }
    }

    /** A tap on the card beside the lamp: the other card. */
    @Override
    public void onClick(View view) {
        mode = mode == PlacementMode.ANGLE_VIEW ? PlacementMode.DISTANCE_VIEW : PlacementMode.ANGLE_VIEW;
        showCard();
    }

    @Override
    public final void onBulbCaptured(View bulb) {
        // The lamp is drawn above the card while it is dragged.
        bulb.bringToFront();
    }

    @Override
    public final void onBulbMoved(PlacementMode mode, String tag, String label) {
        LampInfo lamp = findLamp();
        // A move without a label, or for another lamp, changes nothing; the mode picks which field
        // takes the label.
        if (lamp != null && label != null && tag.equalsIgnoreCase(lamp.identifier)) {
            if (mode == PlacementMode.ANGLE_VIEW) {
                lamp.bridgeName = label;
            } else {
                lamp.description = label;
            }
        }
    }
}
