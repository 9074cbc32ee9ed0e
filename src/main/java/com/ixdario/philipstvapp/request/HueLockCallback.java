/*
 * Reports the outcome of a lock request: a token on success, or the HTTP status code on error.
 */
package com.ixdario.philipstvapp.request;

public abstract interface HueLockCallback {
	public abstract void onLockSuccess(String token);

	public abstract void onLockError(int code);
}
