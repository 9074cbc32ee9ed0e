/*
 * Adapter base for the snapping list. Subclasses supply a ViewMode from createLayoutParams and
 * report emptiness through isEmptyAdapter; snapping is on unless a subclass overrides it.
 */
package com.ixdario.philipstvapp.widgets;

import android.widget.BaseAdapter;

public abstract class SnappingAdapter extends BaseAdapter {

    public abstract ViewMode createLayoutParams();

    public abstract boolean isEmptyAdapter();

    public boolean isSnappingEnabled() {
        return true;
    }
}
