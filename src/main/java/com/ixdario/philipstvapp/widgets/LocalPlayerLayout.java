/*
 * Hosts the local player's renderer list and its dock button, and positions the list container by
 * hand after every layout pass. onAttachedToWindow looks up the dock button, the list container
 * and the list. Every other method uses these views without a null check, so attaching has to come
 * first. onLayout re-applies listState by expanding or collapsing the list. It then copies the
 * hide state of the local_controls child into showDock or hideDock. A touch-down below the list
 * starts slideOut, an animated collapse. eventListener receives callbacks from expandList,
 * hideDock and showDock.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.simplyshare.ContextualControlLayout;

/**
 * Layout which contains all ui elements necessary for the local media player.
 * Lifecycle methods are overridden to hide elements where necessary.
 */
public class LocalPlayerLayout extends RelativeLayout {

    private static final String logTag = LocalPlayerLayout.class.getSimpleName();

    /**
     * Current state
     */
    public PanelState listState = PanelState.HIDDEN;
    /**
     * Dock state, separate from listState: EXPANDED while the dock button is offered, HIDDEN after
     * hideDock.
     */
    public PanelState layoutState = PanelState.EXPANDED;

    /**
     * Show/hide dock button
     */
    public View dockButton;

    /**
     * Container view of the renderer list
     */
    public View rendererListView;

    /**
     * Listview containing renderers
     */
    public ListView rendererList;

    /**
     * Handles list state events
     */
    public LayoutListener eventListener;

    public boolean pendingHide = false;

    public LocalPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocalPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalPlayerLayout(final Context context) {
        super(context);
    }

    /**
     * Pins the container's top at 0 with its own measured height. Because onLayout calls this
     * whenever listState is EXPANDED, the list keeps this position through every later layout
     * pass. The listener is notified on each call, including repeat calls from onLayout.
     */
    final void expandList() {
        int h = rendererListView.getMeasuredHeight();
        rendererListView.layout(rendererListView.getLeft(), 0, rendererListView.getRight(), h);
        listState = PanelState.EXPANDED;
        if (eventListener != null) {
            eventListener.onExpanded();
        }
    }


    /**
     * Move the renderer list out of sight, if it has entries
     */
    public final void collapseList() {
        // With an empty list nothing moves and listState is left as it was. The offset uses the
        // list's height, but the span uses the container's height. For example, with a list of 300
        // and a container of 350, the container is laid out from -300 to 50, so its bottom 50 px
        // stay on screen.
        if (rendererList.getCount() != 0) {
            int h = rendererList.getMeasuredHeight();
            rendererListView.layout(rendererListView.getLeft(), -h, rendererListView.getRight(),
                    -h + rendererListView.getMeasuredHeight());
            listState = PanelState.HIDDEN;
        }
    }

    /**
     * Resolves rendererList only when it is still null, so this works even if it is called before
     * onAttachedToWindow.
     */
    public void setContentPlayingSeekBar(View seekBar) {
        if (rendererList == null) {
            rendererList = (ListView) findViewById(R.id.renderer_list);
        }
    }

    public void setOnLocalPlayerEventListener(LayoutListener layoutListener) {
        eventListener = layoutListener;
    }

    /**
     * Move the renderer list view out of sight and hide the dock button
     */
    public final void hideDock() {
        // Shifts the container up by its full height so none of it is inside this layout. The dock
        // button is then removed from layout with GONE.
        int h = rendererListView.getMeasuredHeight();
        rendererListView.layout(rendererListView.getLeft(), -h, rendererListView.getRight(),
                -h + rendererListView.getMeasuredHeight());
        layoutState = PanelState.HIDDEN;
        dockButton.setVisibility(GONE);

        if (eventListener != null) {
            eventListener.onExpanded();
        }
    }

    /**
     * Keep the renderer list out of sight and show the dock button, unless on a tablet in landscape
     */
    public final void showDock() {
        // This does not reveal the list; it keeps the list above the top edge. onCollapsed fires
        // only on a change from HIDDEN, because the check runs before layoutState is set.
        int h = rendererList.getMeasuredHeight();
        rendererListView.layout(rendererListView.getLeft(), -h,
                rendererListView.getRight(), -h + rendererListView.getMeasuredHeight());

        if (eventListener != null && layoutState != PanelState.EXPANDED) {
            eventListener.onCollapsed();
        }
        layoutState = PanelState.EXPANDED;

        // On a tablet in landscape the button stays GONE even though layoutState is EXPANDED.
        if (DeviceUtils.isTablet() && isLandscape()) {
            dockButton.setVisibility(View.GONE);
        } else {
            dockButton.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isExpanded() {
        return layoutState == PanelState.EXPANDED;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Children get the event first, and r is returned unchanged, so the slide-out check below
        // never consumes the touch.
        boolean r = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch below the list slides it out
            if (ev.getY() > rendererList.getBottom()) {
                switch (listState) {
                    case EXPANDED:
                        slideOut();
                        break;
                    case HIDDEN:
                        break;
                }
            }
        }
        return r;
    }

    /**
     * Created in a field initializer with this layout, so the same listener instance is reused by
     * every slideOut animation.
     */
    private final Animation.AnimationListener slideAnimationListener = new CollapseAnimationListener(this);

    /**
     * Animate the renderer list out of sight
     */
    public final void slideOut() {
        // Only an expanded list animates: it moves up by the list's height over 500 ms. listState
        // is not changed here; the end of the slide is left to slideAnimationListener.
        if (listState == PanelState.EXPANDED) {
            int h = rendererList.getMeasuredHeight();
            TranslateAnimation a = new TranslateAnimation(0, 0, 0, -h);
            a.setDuration(500);
            a.setFillEnabled(true);
            a.setAnimationListener(slideAnimationListener);
            rendererListView.startAnimation(a);
        }
    }

    public final boolean isLandscape() {
        // Reports portrait (false) when no resources are available.
        if (getResources() != null) {
            return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These lookups have to succeed before any layout or touch reaches this view, since other
        // methods dereference the results directly.
        dockButton = findViewById(R.id.local_dock_button);
        rendererListView = findViewById(R.id.renderer_list_view);
        rendererList = (ListView) findViewById(R.id.renderer_list);
        rendererList.setOnItemClickListener(new LayoutItemClickListener(this));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // super.onLayout puts children back at their normal positions, so the list position is
        // re-applied after it every time.
        switch (listState) {
            case EXPANDED:
                expandList();
                break;

            case HIDDEN:
            default:
                collapseList();
                break;
        }

        // The local_controls child must exist and be a ContextualControlLayout. EXPANDED unhides
        // the controls and shows the dock; any other state hides both.
        PanelState hideState = ((ContextualControlLayout) findViewById(R.id.local_controls)).getHideState();
        switch (hideState) {
            case EXPANDED:
                ((ContextualControlLayout) this.findViewById(R.id.local_controls)).setCCUnhide(true);
                showDock();
                break;
            case HIDDEN:
            default:
                ((ContextualControlLayout) this.findViewById(R.id.local_controls)).setCCHide(true);
                hideDock();
                break;
        }
    }

    /**
     * Public listener built around this layout, so code outside the class can attach it to
     * animations.
     */
    public final Animation.AnimationListener animationEndListener = new ExpandAnimationListener(this);
}
