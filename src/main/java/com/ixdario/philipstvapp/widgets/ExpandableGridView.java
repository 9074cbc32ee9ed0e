/*
 * Extends the expandable list so that drawing can be cut off after a chosen child. setClickedGroup
 * snapshots the current on-screen child order and records the clicked view's position in it. While
 * restrictDrawing is set, drawChild uses that snapshot to skip every child after the clicked one.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGridView extends ExpandableListView {
    public boolean restrictDrawing = false;
    private final List drawnChildren = new ArrayList();
    private int clickedGroup = -1;
    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A child whose snapshot index is above clickedGroup is skipped but still reports true. A
        // child missing from the snapshot gets index -1, so it is always drawn.
        if (restrictDrawing)
            return drawnChildren.indexOf(child) <= clickedGroup ? super.drawChild(canvas, child, drawingTime) : true;
        else
            return super.drawChild(canvas, child, drawingTime);
    }

    public int getClickedGroup() {
        return clickedGroup;
    }
    /**
     * Call this again after the children change, because drawChild compares against this snapshot,
     * not the live order. If the view is not a current child, clickedGroup becomes -1 and only
     * children outside the snapshot are drawn.
     */
    public void setClickedGroup(View view) {
        // copy current child order
        drawnChildren.clear();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index)
            drawnChildren.add(getChildAt(index));

        // get the clicked group (assumed to be a child)
        clickedGroup = drawnChildren.indexOf(view);
    }
}
