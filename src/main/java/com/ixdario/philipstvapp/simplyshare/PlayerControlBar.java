package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;

import com.ixdario.philipstvapp.widgets.PanelController;

/**
 * The control bar of a player, as the launcher shows and hides it over the player (JeevesLauncherActivity's
 * controlBar for the local player's R.id.local_controls, remoteControl for a remote player's R.id.control_layout):
 * the ContextualControlLayout of that id in the launcher's views; setPosition shows that page of its controls.
 */
public final class PlayerControlBar implements PanelController {

    private final Activity activity;
    private final int layoutId;

    public PlayerControlBar(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    private ContextualControlLayout layout() {
        return (ContextualControlLayout) activity.findViewById(layoutId);
    }

    @Override
    public void show() {
        ContextualControlLayout layout = layout();
        if (layout != null) {
            layout.setCCUnhide(false);
        }
    }

    @Override
    public void showDelayed(int delay) {
        ContextualControlLayout layout = layout();
        if (layout != null) {
            layout.postDelayed(this::show, delay);
        }
    }

    @Override
    public void hide() {
        ContextualControlLayout layout = layout();
        if (layout != null) {
            layout.setCCHide(false);
        }
    }

    @Override
    public void hideDelayed(int delay) {
        ContextualControlLayout layout = layout();
        if (layout != null) {
            layout.postDelayed(this::hide, delay);
        }
    }

    @Override
    public void setPosition(int position) {
        ContextualControlLayout layout = layout();
        if (layout != null && layout.contextualControl != null) {
            layout.contextualControl.onScreenScrollRequested(position, true);
        }
    }
}
