/*
 * Switches the search layout to its empty state when run: the no-result view and mic button become
 * visible (0) and the clear button gone (8).
 */
package com.ixdario.philipstvapp.search;

final class ClearViewRunnable
    implements Runnable
{

    final Searchlayout layout;

    ClearViewRunnable(Searchlayout searchlayout)
    {
        layout = searchlayout;
    }

    public final void run()
    {
        layout.noResultView.setVisibility(0);
        layout.micButton.setVisibility(0);
        layout.clearButton.setVisibility(8);
    }
}
