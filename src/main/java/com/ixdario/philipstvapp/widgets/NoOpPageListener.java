/*
 * PageChangeListener that ignores every page change.
 */
package com.ixdario.philipstvapp.widgets;

final class NoOpPageListener implements PageChangeListener
{
    @Override
    public final void onPageChanged(final int first, final int second, final int third) {
    }
}
