// Stand-in for com.opensource.widgets.HeaderGridView (third-party, not served): a GridView whose header views
// each take a whole row above the items. A header row counts as getNumColumns() adapter positions (the header
// and empty cells after it), so item positions start at headerCount * getNumColumns().
package com.opensource.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Once any header exists, setAdapter wraps the given adapter in HeaderAdapter, which places each
 * header at the start of its own row, inside a FullWidthLayout sized to the grid's inner width,
 * followed by invisible filler cells up to the column count. The wrapped items come after, shifted
 * by headers.size() * columns; with 2 headers and 3 columns, item 0 is at position 6. onMeasure
 * passes the measured column count to that adapter, which notifies only when the count changes.
 * addHeaderView refreshes the existing wrapper or rebuilds one around the current adapter. Header
 * cells are disabled, give a null item and id -1, and are kept out of view recycling.
 */
public class HeaderGridView extends GridView {

    private static final String TAG = HeaderGridView.class.getSimpleName();

    private final List<View> headers = new ArrayList<View>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        final FrameLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        headers.add(row);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        } else if (getAdapter() != null) {
            setAdapter(getAdapter());
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            headerAdapter.release();
            headerAdapter = null;
        }
        if (adapter != null && !headers.isEmpty()) {
            headerAdapter = new HeaderAdapter(adapter);
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerAdapter != null) {
            headerAdapter.setColumns(getNumColumns());
        }
    }

    /** Holds a header; measures itself to the grid's full inner width although it sits in the first cell. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        private int columns = 1;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
            setColumns(getNumColumns());
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        void setColumns(int numColumns) {
            final int value = Math.max(1, numColumns);
            if (value != columns) {
                columns = value;
                notifyDataSetChanged();
            }
        }

        private int headerCells() {
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && wrapped.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // header cells are never recycled into item cells
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return wrapped.getView(position - headerCells(), convertView, parent);
            }
            if (position % columns == 0) {
                return headers.get(position / columns);
            }
            final View filler = new View(getContext());
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
