/*
 * Gives a player a numeric id and a name, which every BasePlayerFragment subclass must supply.
 */
package com.ixdario.philipstvapp.base;

public interface PlayerIdentity {
	public int getPlayerId();
	public String getPlayerName();
}
