/*
 * An ExpandableListView that skips its own layout pass once any child is running a HeightAnimation
 * whose height is 0.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ExpandableListView;

public class SearchList extends ExpandableListView {

    public SearchList(final Context context) {
        super(context);
    }

    public SearchList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean animating = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            Animation a = getChildAt(i).getAnimation();
            if (a != null) {
                if (a instanceof HeightAnimation) {
                    // Nothing in this class sets animating back to false, so layouts stay skipped
                    // until other code clears the public flag.
                    if (((HeightAnimation) a).height == 0) {
                        animating = true;
                    }
                }
            }

        }
        if (!animating) {
            super.onLayout(changed, l, t, r, b);
        }
    }

}
