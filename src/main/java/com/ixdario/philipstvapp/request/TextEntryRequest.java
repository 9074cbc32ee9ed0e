/*
 * Sets up a request to a TV's text entry endpoint and requires a callback. Nothing in this class
 * sets a method or body or submits the request, and handleResponse() returns without acting in
 * either case.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.RequestCallback;

public class TextEntryRequest extends BaseRequest {

    private static final String TAG = TextEntryRequest.class.getSimpleName();

	private final RequestCallback callback;

	public TextEntryRequest(AppDevice tv, RequestCallback callback) {
		super(tv);
		this.callback = callback;
		this.path = "/" + tv.dbDevice.apiVersion + "/input/textentry";

		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	protected final void handleResponse() {
		if (!responseInfo.received) {
			return;
		}
	}
}
