/*
 * Reports whether a pointer request was received or failed.
 */
package com.ixdario.philipstvapp.request;

public abstract interface PointerCallback {

	public abstract void onSuccess();

	public abstract void onError();
}
