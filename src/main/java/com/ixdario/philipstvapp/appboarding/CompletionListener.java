/*
 * Callback the card view calls when its video finishes playing.
 */
package com.ixdario.philipstvapp.appboarding;

public interface CompletionListener {

	void onComplete();
}
