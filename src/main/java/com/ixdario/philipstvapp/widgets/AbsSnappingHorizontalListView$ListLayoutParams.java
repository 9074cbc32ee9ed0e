package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AbsSnappingHorizontalListView$ListLayoutParams extends ViewGroup.LayoutParams {
    int slotIndex = 0;

    public AbsSnappingHorizontalListView$ListLayoutParams() {
        super(-2, -2);
    }

    public AbsSnappingHorizontalListView$ListLayoutParams(final byte b) {
        super(-1, -2);
        this.slotIndex = 0;
    }

    public AbsSnappingHorizontalListView$ListLayoutParams(final Context c, final AttributeSet attrs) {
        super(c, attrs);
    }

    public AbsSnappingHorizontalListView$ListLayoutParams(final ViewGroup.LayoutParams source) {
        super(source);
    }
}
