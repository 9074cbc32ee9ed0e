/*
 * Orders TvApplication objects by label using case-sensitive String.compareTo; any other argument
 * type throws ClassCastException.
 */
package com.ixdario.philipstvapp.request;

import java.util.Comparator;

final class LabelComparator implements Comparator {
    LabelComparator() {
    }

    @Override
    public final int compare(final Object arg1, final Object arg2) {
        TvApplication cmp1;
        TvApplication cmp2;
        cmp1 = (TvApplication) arg1;
        cmp2 = (TvApplication) arg2;
        return cmp1.label.compareTo(cmp2.label);
    }
}
