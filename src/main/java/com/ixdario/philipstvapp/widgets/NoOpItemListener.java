/*
 * ItemListener that ignores selections and reports items as not dismissible.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

final class NoOpItemListener implements ItemListener
{
    public final void onItemSelected(final View view, final int position) {
    }

    @Override
    public final boolean isDismissible() {
        return false;
    }
}
