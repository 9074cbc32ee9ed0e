/*
 * Click handler that toggles a RightContainerLayout: a click collapses it when panelState is
 * EXPANDED and expands it otherwise.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

final class RightContainerClickListener implements View.OnClickListener {
    final RightContainerLayout containerLayout;

    RightContainerClickListener(RightContainerLayout layout) {
        super();
        containerLayout = layout;
    }

    @Override
    public final void onClick(View view) {
        // Any value other than EXPANDED, including HIDDEN, leads to expand.
        switch (containerLayout.panelState) {
            case EXPANDED:
                containerLayout.collapse();
                break;
            default:
                containerLayout.expand();
                break;
        }
    }

}
