package com.ixdario.philipstvapp.search;

import android.view.View;
import android.view.animation.Animation;

import com.ixdario.philipstvapp.R;

/**
 * End of the "less" animation of a result group: the row shrunk to nothing gets its row height back (the list
 * reuses it) and the group shows only its first rows again.
 */
final class CollapseAnimationListener implements Animation.AnimationListener {
    final Searchlayout layout;
    final View view;
    final int groupPosition;

    CollapseAnimationListener(Searchlayout layout, View view, int groupPosition) {
        this.layout = layout;
        this.view = view;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        view.getLayoutParams().height = view.getResources().getDimensionPixelSize(R.dimen.search_item_height);
        layout.searchAdapter.setGroupExpanded(groupPosition, false);
        layout.searchAdapter.notifyDataSetChanged();
    }
}
