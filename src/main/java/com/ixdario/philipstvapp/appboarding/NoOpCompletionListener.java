/*
 * Completion listener that ignores the event; it is the card view's default.
 */
package com.ixdario.philipstvapp.appboarding;

final class NoOpCompletionListener implements CompletionListener {

	public final void onComplete() {};
}
