/*
 * Click listener bound to one fixed position: a click scrolls the layout's contextual control to
 * that index, passing true to scrollToPosition.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class ContextualClickListener implements View.OnClickListener {

    final ContextualControlLayout layout;
    final int index;

    ContextualClickListener(ContextualControlLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        layout.contextualControl.scrollToPosition(index, true);
    }
}
