/*
 * Receives a StatusText state change, plus int index changes.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.StatusText;

public interface StateListener {
    void onIndexChanged(int i);
    void onStateChanged(StatusText statusText);
}
