/*
 * Adapter that renders a picker's entries as centred TextViews of fixed height and width, styling
 * each row by its place in the list. The first row is bold, with an up arrow on the right and a
 * top background. Middle rows and the last row get their own backgrounds, and the row at
 * selectedIndex gets the selected variant of its background. Row placement uses the size of
 * picker.entries, not of the adapter's own list.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;

final class SortItemAdapter extends ArrayAdapter
{
    final ListPicker picker;

    public SortItemAdapter(final ListPicker picker, final Context context, final List list) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.picker = picker;
    }

    public final View getView(final int position, View view, final ViewGroup viewGroup)
    {
        final int size = picker.entries.size();
        // A reused view is cast to TextView, so it must be one created here. Every property is
        // reset below because a recycled row may carry the first row's bold font, arrow or
        // padding.
        if (view == null)
        {
            view = new TextView(picker.context);
        }
        final TextView textView = (TextView)view;
        textView.setHeight(picker.getResources().getDimensionPixelSize(R.dimen.sort_item_height));
        textView.setText((CharSequence)this.getItem(position));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(16.0f);
        textView.setTextColor(AppUtils.getColor(picker.getResources(), R.color.lp_text_color));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setPadding(0, 0, 0, 0);
        // Style 0 is Typeface.NORMAL; the first row switches to style 1, BOLD.
        textView.setTypeface((Typeface)null, 0);
        // Position 0 gets the same top styling whether or not it is the only entry.
        if (position == 0 && size == 1)
        {
            if (picker.selectedIndex == position)
            {
                textView.setBackgroundResource(R.drawable.sf_list_top_select_state);
            }
            else
            {
                textView.setBackgroundResource(R.drawable.listpicker_top_item);
            }
            // A negative left padding of sort_drawable_padding shifts the content left.
            textView.setPadding(-picker.getResources().getDimensionPixelSize(R.dimen.sort_drawable_padding), 0, 0, 0);
            textView.setTypeface((Typeface)null, 1);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sf_ic_up, 0);
        }
        else if (position == 0)
        {
            if (picker.selectedIndex == position)
            {
                textView.setBackgroundResource(R.drawable.sf_list_top_select_state);
            }
            else
            {
                textView.setBackgroundResource(R.drawable.listpicker_top_item);
            }
            textView.setPadding(-picker.getResources().getDimensionPixelSize(R.dimen.sort_drawable_padding), 0, 0, 0);
            textView.setTypeface((Typeface)null, 1);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sf_ic_up, 0);
        }
        else if (position > 0 && position < size - 1)
        {
            // Strictly between first and last: with 4 entries, rows 1 and 2 are middle rows and
            // row 3 is the last row.
            if (picker.selectedIndex == position)
            {
                textView.setBackgroundColor(AppUtils.getColor(picker.getResources(), R.color.sf_list_bg_s));
            }
            else
            {
                textView.setBackgroundResource(R.drawable.listpicker_mid_item);
            }
        }
        else if (position > 0 && position == size - 1)
        {
            // A position at or beyond the entry count matches no branch and keeps whatever
            // background the view already had.
            if (picker.selectedIndex == position)
            {
                textView.setBackgroundResource(R.drawable.sf_list_bottom_select_state);
            }
            else
            {
                textView.setBackgroundResource(R.drawable.listpicker_end_item);
            }
        }
        textView.setWidth(picker.getResources().getDimensionPixelSize(R.dimen.sort_button_max_width));
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16).
        textView.setGravity(17);
        return (View)textView;
    }
}
