package com.ixdario.philipstvapp.tvdata;

/**
 * Request data holder for browse request call.
 */
public final class BrowseRequest {
	/**
	 * Filled by requestBrowse and read on the worker thread when message 1001 is handled.
	 */
	String objectId;
	int position;
	BrowseCallback callback;
}
