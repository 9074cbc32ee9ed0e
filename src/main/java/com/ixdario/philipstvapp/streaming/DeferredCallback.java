/*
 * Runnable that later reports a stream error, with its position and text, to the owner's session
 * if a session still exists when it runs.
 */
package com.ixdario.philipstvapp.streaming;

final class DeferredCallback implements Runnable {
	final StreamProxy owner;
	final int position;
	final String value;

	DeferredCallback(final StreamProxy owner, final int position,
			final String value) {
		this.owner = owner;
		this.position = position;
		this.value = value;
	}

	@Override
	public final void run() {
		if (owner.session != null) {
			owner.session.onStreamError(position, value);
		}
	}
}
