package com.ixdario.philipstvapp.tvguide;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;

/**
 * Simple adapter that shows a list of Strings as centered, ellipsized text.
 */
public final class StringListAdapter extends ArrayAdapter {
    private final JeevesLauncherActivity activity;
    private final List items;

    /**
     * Constructs an adapter.
     * @param context the launcher activity hosting the list.
     * @param items a List of Strings to fill the ListView with.
     */
    public StringListAdapter(final Context context, final List items) {
        super(context, android.R.layout.simple_list_item_1, items);
        // The context must be a JeevesLauncherActivity; any other context throws
        // ClassCastException here.
        this.activity = (JeevesLauncherActivity)context;
        this.items = items;
    }

    private String getItemAt(final int n) {
        // Every element must be a String, or the cast throws.
        return (String)this.items.get(n);
    }

    @Override
    public final Object getItem(final int n) {
        return this.getItemAt(n);
    }

    @Override
    public final View getView(final int n, View textView, final ViewGroup viewGroup) {
        // Recycled views are reused, so every text property is set again on each call rather than
        // only at creation.
        if (textView == null) {
            textView = (View)new TextView((Context)this.activity);
        }
        ((TextView)textView).setText(this.getItemAt(n));
        ((TextView)textView).setEllipsize(TextUtils.TruncateAt.END);
        ((TextView)textView).setTextColor(AppUtils.getColor(this.activity.getResources(), R.color.lp_text_color));
        ((TextView)textView).setTypeface((Typeface) null, Typeface.NORMAL);
        ((TextView)textView).setGravity(17);
        return textView;
    }
}
