/*
 * Completes a RightContainerLayout transition when its animation ends by swapping which of its two
 * listeners is shown. If panelState is EXPANDED, the layout finishes expanding and the expand
 * listener is told it is shown, with its screen name passed to Analytics.startScreen. The collapse
 * listener is then prepared and told it is hidden. For any other state the roles reverse: the
 * layout finishes collapsing and there is no prepare step. Either listener may be null and is then
 * skipped.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.animation.Animation;

import com.ixdario.philipstvapp.infra.Analytics;

final class RightContainerTransitionListener implements Animation.AnimationListener {
    final RightContainerLayout containerLayout;

    private RightContainerTransitionListener(RightContainerLayout layout) {
        super();
        containerLayout = layout;
    }

    /**
     * The byte argument is ignored; this package-visible overload is the only way to reach the
     * private constructor.
     */
    RightContainerTransitionListener(RightContainerLayout layout, byte dummy) {
        this(layout);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (containerLayout.panelState) {
            case EXPANDED:
                containerLayout.onExpansionFinished();
                if (containerLayout.expandListener != null) {
                    containerLayout.expandListener.onShown();
                    Analytics.startScreen(containerLayout.expandListener.getScreenName());
                }
                if (containerLayout.collapseListener != null) {
                    String logTag = RightContainerLayout.logTag;
                    containerLayout.prepareCollapsePanelHide();
                    containerLayout.collapseListener.onHidden();
                }
                break;
            default:
                containerLayout.onCollapseFinished();
                if (containerLayout.collapseListener != null) {
                    containerLayout.collapseListener.onShown();
                    Analytics.startScreen(containerLayout.collapseListener.getScreenName());
                }
                if (containerLayout.expandListener != null) {
                    containerLayout.expandListener.onHidden();
                }
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
