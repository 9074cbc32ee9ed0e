/*
 * Receives two AbstractList instances in a single call.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.AbstractList;

public interface PairListCallback {
    void onLists(AbstractList firstList, AbstractList secondList);
}
