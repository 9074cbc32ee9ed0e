/*
 * Switches the right panel between a collapsed child and an expanded child, animating each change
 * and keeping the chosen state across view recreation. expand() and collapse() first set
 * panelState and animationState to the target, then startTransition slides the expanded child and
 * fades the collapsed one over the same duration, each animation carrying its own listener object.
 * The package-private hooks (backgrounds, finish handlers, prepareCollapsePanelHide) can be
 * reached from this package. Only the two finish hooks clear the animating flag, so isAnimating
 * stays true until one of them runs. Saved state holds just the panel state, and restoring it
 * applies visibility and background at once, without animation.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.infra.ScreenId;

/**
 * The right panel of the ThreePanel. Its first child is the collapsed view (shown while HIDDEN),
 * its second the expanded one, which slides in from the bottom on expand() and out on collapse().
 */
public class RightContainerLayout extends RelativeLayout {

    static final String logTag = RightContainerLayout.class.getSimpleName();

    /**
     * Duration in milliseconds, shared by the slide and the fade so that both end together.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Background set by expandBackground and by applyState when the state is EXPANDED; the other
     * state uses a transparent background.
     */
    private static final int EXPANDED_BACKGROUND = Color.BLACK;

    /** What is shown to the user when a side of the container is shown or hidden. */
    public interface Listener {
        void onShown();

        void onHidden();

        ScreenId getScreenName();
    }

    /** The state the container is in, or animating to. */
    public PanelState panelState = PanelState.HIDDEN;

    /** The state of the background, set when a transition starts. */
    PanelState animationState = PanelState.HIDDEN;

    public Listener expandListener;

    public Listener collapseListener;

    /**
     * Set by startTransition and cleared only by onExpansionFinished or onCollapseFinished.
     */
    private boolean animating = false;

    public RightContainerLayout(final Context context) {
        super(context);
    }

    public RightContainerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RightContainerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation is done, so the click listener and the initial
        // visibility are set here rather than in the constructors; a layout with no children gets
        // neither.
        if (getCollapsedView() != null) {
            getCollapsedView().setOnClickListener(new RightContainerClickListener(this));
        }
        // With the default HIDDEN state this shows the collapsed child, hides the expanded one and
        // makes the background transparent.
        applyState();
    }

    private View getCollapsedView() {
        return getChildAt(0);
    }

    private View getExpandedView() {
        return getChildAt(1);
    }

    /**
     * Stays false while the expand animation runs, because panelState is already EXPANDED from the
     * start of expand().
     */
    public final boolean isExpanded() {
        return panelState == PanelState.EXPANDED && !animating;
    }

    public final boolean isAnimating() {
        return animating;
    }

    /**
     * True from the moment expand() starts until collapse() is called, and also during a collapse
     * animation.
     */
    public final boolean isBusy() {
        return animating || panelState == PanelState.EXPANDED;
    }

    /** @return true while the container is shown beside the main panel. */
    public final boolean isOpen() {
        // Width is 0 until the view has been laid out, so a visible but not yet measured container
        // counts as closed.
        return getVisibility() == View.VISIBLE && getWidth() > 0;
    }

    /** @return true when the expanded (player) side is in front, or the first side (a player's single view) is shown. */
    public final boolean isInRemotePlayer() {
        // The && binds before the ||, so this is EXPANDED, or a non-null collapsed child that
        // isShown, which needs that child and all its ancestors to be visible.
        return panelState == PanelState.EXPANDED || getCollapsedView() != null && getCollapsedView().isShown();
    }

    public final void expand() {
        // Checks only panelState, not animating, so expand() during a running collapse goes ahead
        // and starts new animations on the same views.
        if (panelState == PanelState.EXPANDED || getExpandedView() == null) {
            return;
        }
        panelState = PanelState.EXPANDED;
        animationState = PanelState.EXPANDED;
        getExpandedView().setVisibility(View.VISIBLE);
        // Y runs from 1 to 0 of the view's own height: the expanded child starts one full height
        // below its place and ends in place.
        startTransition(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
    }

    public final void collapse() {
        // Without an expanded child there is nothing to slide, so the state is left unchanged,
        // matching expand().
        if (panelState == PanelState.HIDDEN || getExpandedView() == null) {
            return;
        }
        panelState = PanelState.HIDDEN;
        animationState = PanelState.HIDDEN;
        // Made visible before the fade so that the fade-in from alpha 0 to 1 can be seen.
        if (getCollapsedView() != null) {
            getCollapsedView().setVisibility(View.VISIBLE);
        }
        // Y runs from 0 to 1: the expanded child moves down by its own height and ends out of
        // view; onCollapseFinished then sets it GONE.
        startTransition(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
    }

    /**
     * Only reached from expand() or collapse() after they have checked that the expanded child
     * exists, so getExpandedView() is non-null here.
     */
    private void startTransition(final Animation slide) {
        animating = true;
        slide.setDuration(ANIMATION_DURATION);
        slide.setAnimationListener(new RightContainerTransitionListener(this, (byte) 0));
        // Chosen from animationState, already set to the target: expanding fades the collapsed
        // child out (1 to 0), collapsing fades it in (0 to 1).
        final Animation fade = animationState == PanelState.EXPANDED ? new AlphaAnimation(1, 0)
                : new AlphaAnimation(0, 1);
        fade.setDuration(ANIMATION_DURATION);
        fade.setAnimationListener(new RightContainerAnimationListener(this, (byte) 0));
        // The slide always starts; the fade only when a collapsed child exists.
        getExpandedView().startAnimation(slide);
        if (getCollapsedView() != null) {
            getCollapsedView().startAnimation(fade);
        }
    }

    final void expandBackground() {
        setBackgroundColor(EXPANDED_BACKGROUND);
    }

    final void collapseBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    final void onExpansionFinished() {
        animating = false;
        // The expanded child stays VISIBLE after expanding; clearing the animation leaves it at
        // its laid-out position.
        getExpandedView().clearAnimation();
    }

    final void onCollapseFinished() {
        animating = false;
        getExpandedView().clearAnimation();
        // Hidden only after the slide ends, so the slide-out can be seen before the child is
        // removed from layout.
        getExpandedView().setVisibility(View.GONE);
    }

    // The collapsed side is covered by the expanded one now
    final void prepareCollapsePanelHide() {
        if (getCollapsedView() != null) {
            getCollapsedView().clearAnimation();
            getCollapsedView().setVisibility(View.GONE);
        }
    }

    /**
     * Sets both children and the background straight from panelState with no animation and does
     * not touch animating; used after inflation and after restore.
     */
    private void applyState() {
        final boolean expanded = panelState == PanelState.EXPANDED;
        if (getExpandedView() != null) {
            getExpandedView().setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (getCollapsedView() != null) {
            getCollapsedView().setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
        if (expanded) {
            expandBackground();
        } else {
            collapseBackground();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // Stored as the enum's ordinal, so the order of PanelState's constants must not change
        // between saving and restoring. A save during an animation stores the target state,
        // because panelState is set when the animation starts.
        ss.state = panelState.ordinal();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Indexes values() with the stored ordinal, for example 0 gives the first constant; an
        // ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        panelState = PanelState.values()[ss.state];
        animationState = panelState;
        applyState();
    }

    /**
     * Adds the panel state, as an int ordinal, to the View state that Android saves and restores.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new RightContainerSavedStateCreator();

        int state;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            state = in.readInt();
        }

        /**
         * Ignores the byte and reads the parcel through the private constructor.
         */
        SavedState(final Parcel in, final byte b) {
            this(in);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            // The parent's data is written before the int, the same order in which the Parcel
            // constructor reads it back.
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }
    }
}
