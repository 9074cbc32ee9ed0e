/*
 * Backs the Now on TV grid with the fragment's programs list, which is read on every call, so the
 * grid follows whatever list the fragment holds at the time. A null list counts as empty. Item
 * views are built once in code and then reused, and the fragment's bindItemView fills each one for
 * its position.
 */
package com.ixdario.philipstvapp.ontv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;

/**
 * Fills the Now on TV grid with the fragment's recommended programs; OnTvFragment binds each item.
 */
final class OnTvGridAdapter extends BaseAdapter {

    final OnTvFragment fragment;

    OnTvGridAdapter(OnTvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        return fragment.programs != null ? fragment.programs.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return fragment.programs != null ? fragment.programs.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The item: the program's picture, the progress of a running program and its title.
            Context context = parent.getContext();
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            ViewHolder holder = new ViewHolder();
            holder.imageView = new HybridImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The horizontal style gives a bar that can show a fraction, not a spinner.
            holder.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            holder.titleView = new TextView(context);
            holder.titleView.setSingleLine(true);
            item.addView(holder.imageView);
            item.addView(holder.progressBar);
            item.addView(holder.titleView);
            // The holder travels with the view as its tag, so a reused view keeps its child views.
            item.setTag(holder);
            view = item;
        }
        // Runs for new and reused views alike, so all content comes from the fragment.
        fragment.bindItemView(view, position);
        return view;
    }
}
