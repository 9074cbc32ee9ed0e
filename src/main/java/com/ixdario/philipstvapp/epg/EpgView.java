/*
 * Declares what EPG callbacks ask of the screen: program, channel or series lists, error and empty
 * states, hiding loading.
 */
package com.ixdario.philipstvapp.epg;

import java.util.List;

public interface EpgView
{
	void showProgramList(String type, String requestId, List programsList);

	void showChannelList(List channels);

	void showSeriesPrograms(List program,Program prog);

	void showError();

	void showNoData();

	void hideLoading();
}
