/*
 * Receives the outcome of a logo download for each channel.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.model.Channel2;

public interface DownloadCallback {
	
	void onDownloaded(final Channel2 channel);
	void onFailed(final Channel2 channel);

}
