/*
 * Adds fixed X and Y deltas to the grid's offsets immediately, ignoring the x and y passed to
 * applyOffset.
 */
package com.ixdario.philipstvapp.widgets;

final class OffsetUpdater
    implements OffsetCallback
{

    /**
     * The second argument becomes the Y delta and the third the X delta.
     */
    public OffsetUpdater(DraggableChannelGridView grid_view, int new_index, int start_index)
    {
        gridView = grid_view;
        deltaY = new_index;
        deltaX = start_index;
    }

    @Override
    public final void applyOffset(int x, int y)
    {
        gridView.offsetX = gridView.offsetX + deltaX;
        gridView.offsetY = gridView.offsetY + deltaY;
    }
    final DraggableChannelGridView gridView;
    private final int deltaX;
    private final int deltaY;
}
