/*
 * Single-method callback that signals a change and carries no data.
 */
package com.ixdario.philipstvapp.search;

public interface UpdateListener {
    public void onUpdate();
}
