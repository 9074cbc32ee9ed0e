/*
 * Runnable that installs a new entry list on a picker, puts the sort label first, and then
 * refreshes the picker.
 */
package com.ixdario.philipstvapp.widgets;

import com.ixdario.philipstvapp.R;

import java.util.List;

final class FilterListTask implements Runnable
{
    final ListPicker picker;
    final List items;

    FilterListTask(final ListPicker picker, final List items) {
        super();
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final void run()
    {
        final String sortLabel = this.picker.getResources().getString(R.string.cop_filter_sort);
        // A null list leaves the picker's current entries untouched.
        if (this.items != null)
        {
            this.picker.entries = this.items;
            // The label is inserted only when absent, so running again adds no duplicate. The list
            // is stored by reference, so the caller's list gains the label and must support add.
            if (!this.picker.entries.contains(sortLabel))
            {
                this.picker.entries.add(0, sortLabel);
            }
            ListPicker.access$3100(this.picker);
        }
    }
}
