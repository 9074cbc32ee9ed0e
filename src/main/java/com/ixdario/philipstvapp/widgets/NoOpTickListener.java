/*
 * TickListener that ignores every tick.
 */
package com.ixdario.philipstvapp.widgets;

final class NoOpTickListener implements TickListener
{
    @Override
    public final void onTick(final long time) {
    }
}
