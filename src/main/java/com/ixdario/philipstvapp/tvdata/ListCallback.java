/*
 * Receives a result as a java.util.AbstractList.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.AbstractList;

public interface ListCallback {
    void onList(AbstractList list);
}
