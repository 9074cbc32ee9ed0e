/*
 * Declares what a voice search reports to its screen: start, volume, state, result text, stop and
 * readiness.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.search.VoiceSearchState;

public interface VoiceSearchListener
{
	void onSearchStart();

	void onVolumeChanged(int volume);

	void onStatusChanged(VoiceSearchState state);

	void onResult(String result);

	void onSearchStop();

	void onReady();
}
