/*
 * Receives a boolean with three ints, plus index changes.
 */
package com.ixdario.philipstvapp.tvdata;

public interface MultiCallback {
    void onIndexChanged(int i);
    void onMulti(boolean flag, int first, int second, int third);
}
