/*
 * Lists the kinds of media object and maps an ordinal back to its constant.
 */
package com.ixdario.upnp.service;

import android.util.SparseArray;

enum ItemType {
	CONTAINER, ITEM, AUDIOITEM, VIDEOITEM, IMAGEITEM, APPITEM, EPGITEM;

	private static final SparseArray itemTypesByOrdinal = new SparseArray();

	static {
		for (ItemType t : values()) {
			itemTypesByOrdinal.put(t.ordinal(), t);
		}
	}

	/**
	 * Returns null for an ordinal that matches no constant.
	 */
	public static ItemType fromOrdinal(int ordinal) {
		return (ItemType) itemTypesByOrdinal.get(ordinal);
	}
}
