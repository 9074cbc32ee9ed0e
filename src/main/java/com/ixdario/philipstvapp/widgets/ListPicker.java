package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort drop-down: shows the chosen item and, on a tap, the list of items under a "Sort" header.
 * Item i of the list given to setItemsList is entry i + 1 (entry 0 is the header); a choice is reported
 * to the IndexListener with the item's index.
 */
public class ListPicker extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ListPicker.class.getSimpleName();

    final Context context;

    List entries = new ArrayList();

    /** The chosen entry (header included), 0 for none. */
    int selectedIndex = 0;

    private IndexListener listener;

    private SortItemAdapter adapter;

    private ListPopupWindow popup;

    public ListPicker(final Context context) {
        this(context, null);
    }

    public ListPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    public void setLpEventListener(final IndexListener listener) {
        this.listener = listener;
    }

    public void setItemsList(final List items) {
        post(new FilterListTask(this, items));
    }

    public void setSelectedItem(final int index) {
        selectedIndex = index + 1;
        updateLabel();
    }

    private void updateLabel() {
        if (selectedIndex > 0 && selectedIndex < entries.size()) {
            setText((CharSequence) entries.get(selectedIndex));
        } else if (!entries.isEmpty()) {
            setText((CharSequence) entries.get(0));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // The entries changed: show them from now on
    static void access$3100(final ListPicker picker) {
        picker.adapter = new SortItemAdapter(picker, picker.context, picker.entries);
        if (picker.popup != null) {
            picker.popup.setAdapter(picker.adapter);
        }
        picker.updateLabel();
    }

    @Override
    public void onClick(final View view) {
        if (adapter == null) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(this);
            popup.setAdapter(adapter);
        }
        popup.show();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        popup.dismiss();
        if (position > 0 && listener != null) {
            listener.onIndexChanged(position - 1);
        }
    }
}
