package com.ixdario.philipstvapp.search;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * End of the "more" animation of a result group: the rows drawn in the overlay go back to the recycled views, the
 * overlay is hidden and the list shows the expanded group.
 */
final class ExpandAnimationListener implements Animation.AnimationListener {
    final Searchlayout layout;
    final LinearLayout translateView;
    final LinearLayout childrenWrapper;

    ExpandAnimationListener(Searchlayout layout, LinearLayout translateView, LinearLayout childrenWrapper) {
        this.layout = layout;
        this.translateView = translateView;
        this.childrenWrapper = childrenWrapper;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        for (int i = 0; i < childrenWrapper.getChildCount(); i++) {
            layout.recycledViews.add(childrenWrapper.getChildAt(i));
        }
        childrenWrapper.removeAllViews();
        translateView.removeAllViews();
        translateView.setVisibility(View.GONE);
        layout.searchAdapter.notifyDataSetChanged();
    }
}
