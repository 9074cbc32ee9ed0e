package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ixdario.philipstvapp.widgets.PanelState;

/**
 * Layout holding a player's contextual control. It slides the control out of sight and back
 * when the player is tapped; the player layout re-applies the state on every layout pass.
 */
public class ContextualControlLayout extends LinearLayout {

    /**
     * EXPANDED while the control is shown, HIDDEN while it is out of sight
     */
    public PanelState panelState = PanelState.EXPANDED;

    public ContextualControl contextualControl;

    private final Animation.AnimationListener animationListener = new ContextualAnimationListener(this);

    public ContextualControlLayout(Context context) {
        super(context);
    }

    public ContextualControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextualControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contextualControl = findControl(this);
    }

    private static ContextualControl findControl(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ContextualControl) {
                return (ContextualControl) child;
            }
            if (child instanceof ViewGroup) {
                ContextualControl control = findControl((ViewGroup) child);
                if (control != null) {
                    return control;
                }
            }
        }
        return null;
    }

    public final PanelState getHideState() {
        return panelState;
    }

    /**
     * Put the control out of sight.
     *
     * @param inLayout true when called from the parent's layout pass, which needs no new layout
     */
    public final void setCCHide(boolean inLayout) {
        panelState = PanelState.HIDDEN;
        setVisibility(View.INVISIBLE);
        if (!inLayout) {
            requestLayout();
        }
    }

    /**
     * Show the control.
     *
     * @param inLayout true when called from the parent's layout pass, which needs no new layout
     */
    public final void setCCUnhide(boolean inLayout) {
        panelState = PanelState.EXPANDED;
        setVisibility(View.VISIBLE);
        if (!inLayout) {
            requestLayout();
        }
    }

    /**
     * Slide the control out of sight when it is shown, back in when it is hidden.
     * The new state is applied when the animation ends.
     */
    public final void hide() {
        int h = getHeight();
        TranslateAnimation a;
        if (panelState == PanelState.EXPANDED) {
            a = new TranslateAnimation(0, 0, 0, h);
        } else {
            setVisibility(View.VISIBLE);
            a = new TranslateAnimation(0, 0, h, 0);
        }
        a.setDuration(500);
        a.setFillEnabled(true);
        a.setAnimationListener(animationListener);
        startAnimation(a);
    }
}
