/*
 * Callback that receives the new index when an index changes.
 */
package com.ixdario.philipstvapp.widgets;

public interface IndexListener
{
    void onIndexChanged(int index);
}
