/*
 * Declares the events an EPG load reports: error text, refresh, a data map, cancellation and
 * completion.
 */
package com.ixdario.philipstvapp.epg;

import java.util.Map;

public interface EpgCallback
{
	void onError(String err);
	void onRefresh();
	void onDataReceived(Map map);
	void onCancelled();
	void onFinished();
}
