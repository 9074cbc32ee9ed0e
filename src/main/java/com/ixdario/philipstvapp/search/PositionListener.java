/*
 * Callback for a selected and a changed position, each given as two integers.
 */
package com.ixdario.philipstvapp.search;

public interface PositionListener
{

	public abstract void onPositionSelected(int i, int j);

	public abstract void onPositionChanged(int i, int j);
}
