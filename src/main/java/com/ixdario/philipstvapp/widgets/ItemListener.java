/*
 * Callback for item selection, plus a query for whether an item is dismissible.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

public interface ItemListener
{
    void onItemSelected(View view, int position);

    boolean isDismissible();
}
