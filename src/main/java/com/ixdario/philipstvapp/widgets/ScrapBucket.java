/*
 * Holds spare views for one view type; ViewRecycler keeps one bucket per type and takes views from
 * its end.
 */
package com.ixdario.philipstvapp.widgets;

import java.util.ArrayList;
import java.util.List;

final class ScrapBucket
{
    final List views;

    private ScrapBucket() {
        super();
        this.views = new ArrayList();
    }

    ScrapBucket(final byte b) {
        this();
    }
}
