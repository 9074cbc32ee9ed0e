/*
 * Callback that receives a long time value on each tick.
 */
package com.ixdario.philipstvapp.widgets;

public interface TickListener
{
    void onTick(long time);
}
