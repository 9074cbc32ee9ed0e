/*
 * Kinds of item list that ItemListInfo can carry; ANALOG is its default.
 */
package com.ixdario.philipstvapp.tvdata;

public enum ItemListType {
	CHANNEL,

	PVR_RECORDING,

	ANALOG;
}
