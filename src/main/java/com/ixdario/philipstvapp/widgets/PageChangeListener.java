/*
 * Callback that receives three integers when a page changes.
 */
package com.ixdario.philipstvapp.widgets;

public interface PageChangeListener
{
    void onPageChanged(int first, int second, int third);
}
