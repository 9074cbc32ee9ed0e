/*
 * Manages the progress_bar_layout child panel, which either sits at this layout's top or is placed
 * just above it, along with an optional dock button. expansionState is the only panel state.
 * onLayout re-applies it through expand or collapse after each layout pass. toggleExpansion only
 * animates the panel; the end of the slide goes to slideAnimationListener. remotePlayerListener is
 * told about changes through onPanelShown and onPanelHidden. After positioning the panel, onLayout
 * also copies the control_layout child's hide state back into that child.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.simplyshare.ContextualControlLayout;

public class PlayerViewAnimationLayout extends RelativeLayout {

    private static final String logTag = PlayerViewAnimationLayout.class.getSimpleName();

    private PanelVisibilityCallback remotePlayerListener;

    /**
     * Package-private, so other classes in this package can read and change it.
     */
    PanelState expansionState = PanelState.EXPANDED;

    /**
     * Show/hide dock button.
     */
    private Button dockButton;

    public PlayerViewAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerViewAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerViewAnimationLayout(final Context context) {
        super(context);
    }

    /**
     * Listener for animation transitions of the panel
     */
    private final Animation.AnimationListener slideAnimationListener = new PlayerViewAnimationListener(this);

    public boolean dockShown = false;

    public final boolean isExpanded() {
        return expansionState == PanelState.EXPANDED;
    }

    /**
     * Places the panel so that its bottom sits on getTop(). For example, with getTop() at 0 and a
     * panel 120 high, it spans -120 to 0. Unlike expand, this assumes the panel exists.
     * onPanelShown fires on every call, including the repeat calls from onLayout.
     */
    final public void collapse() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.progress_bar_layout);
        int h = panel.getMeasuredHeight();

        panel.layout(panel.getLeft(), getTop() - h, panel.getLeft() + panel.getMeasuredWidth(),
                getTop());
        expansionState = PanelState.HIDDEN;
        if (remotePlayerListener != null) {
            remotePlayerListener.onPanelShown();
        }
    }

    final public void expand() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.progress_bar_layout);
        // If the panel is not found, nothing happens and the state is unchanged.
        if (panel != null) {
            int h = panel.getMeasuredHeight();

            panel.layout(panel.getLeft(), getTop(), panel.getLeft() + panel.getMeasuredWidth(),
                    getTop() + h);
            // onPanelHidden fires only on a change from a non-expanded state, because the check
            // runs before the assignment.
            if (remotePlayerListener != null && expansionState != PanelState.EXPANDED) {
                remotePlayerListener.onPanelHidden();
            }
            expansionState = PanelState.EXPANDED;
        }

    }

    /**
     * Toggles between being visible and invisible.
     *
     * @return True if the panel was expanded and is now being hidden, false otherwise
     */
    public final boolean toggleExpansion() {
        // Neither branch changes expansionState; the animation listener receives the end of the
        // slide. The dock button is hidden at once, before the slide finishes.
        if (expansionState == PanelState.EXPANDED) {
            LinearLayout panel = (LinearLayout) findViewById(R.id.progress_bar_layout);
            if (expansionState == PanelState.EXPANDED && panel != null) {
                int h = panel.getMeasuredHeight();

                TranslateAnimation a = new TranslateAnimation(0, 0, 0, -h);
                a.setDuration(500);
                a.setFillEnabled(true);
                a.setAnimationListener(slideAnimationListener);
                panel.startAnimation(a);
            }
            if (dockButton != null) {
                dockButton.setVisibility(View.GONE);
            }
            return true;
        } else {
            LinearLayout panel = (LinearLayout) findViewById(R.id.progress_bar_layout);
            if (expansionState == PanelState.HIDDEN) {
                int h = panel.getMeasuredHeight();

                // Slides the panel down by its own height, back into view. Unlike the other
                // branch, the panel is not null-checked here.
                TranslateAnimation a = new TranslateAnimation(0, 0, 0, h);
                a.setDuration(500);
                a.setFillEnabled(true);
                a.setAnimationListener(slideAnimationListener);
                panel.startAnimation(a);
            }
            if (dockButton != null) {
                // showDock actually holds whether the device is in landscape. The button becomes
                // visible except on a tablet in landscape, where its visibility is left unchanged.
                boolean showDock = false;
                if (getResources() != null) {
                    showDock = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
                }

                if (!(showDock && DeviceUtils.isTablet())) {
                    dockButton.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // dock_button may be missing, which is why every use is null-checked. The listener hears
        // onPanelHidden here only if it was set before the view was attached.
        dockButton = (Button) findViewById(R.id.dock_button);
        if (remotePlayerListener != null) {
            remotePlayerListener.onPanelHidden();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after super.onLayout, which would otherwise leave the panel at its normal layout
        // position.
        switch (expansionState) {
            case EXPANDED:
                expand();
                break;

            case HIDDEN:
            default:
                collapse();
                break;
        }

        // The control_layout child must be a ContextualControlLayout. Its own hide state is pushed
        // back into it as unhide or hide.
        PanelState hideState = ((ContextualControlLayout) this.findViewById(R.id.control_layout)).getHideState();
        switch (hideState) {
            case EXPANDED:
                ((ContextualControlLayout) this.findViewById(R.id.control_layout)).setCCUnhide(true);
                break;
            case HIDDEN:
            default:
                ((ContextualControlLayout) this.findViewById(R.id.control_layout)).setCCHide(true);
                break;
        }
    }

    /**
     * @param panelVisibilityCallback calls back when the panel visibility changes
     */
    public void setOnRemotePlayerEventListener(final PanelVisibilityCallback panelVisibilityCallback) {
        remotePlayerListener = panelVisibilityCallback;
    }

}
