/*
 * Callback taking a target x and y, implemented by grid helpers that shift the grid's offsets at
 * once or on the next pre-draw.
 */
package com.ixdario.philipstvapp.widgets;

interface OffsetCallback
{

    public abstract void applyOffset(int i, int j);
}
