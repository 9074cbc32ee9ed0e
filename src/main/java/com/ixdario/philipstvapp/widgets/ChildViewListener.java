/*
 * Callbacks a view group sends when a child leaves at an index, is detached, or is refreshed at a
 * position, possibly forced.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;
import android.view.ViewGroup;

public interface ChildViewListener {
    void onItemLeft(ViewGroup parent, int index, View child);
    void onItemDetached(ViewGroup parent, View child);
    void onItemRefreshed(ViewGroup parent, int position, View child, boolean forced);
}
