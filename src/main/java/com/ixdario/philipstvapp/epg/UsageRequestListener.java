/*
 * Receives the result of one usage-event log request sent by VoiceUsageManager.submitUsageEvent,
 * where requestTag is the event name and date is the reported day. Only onResponse does work: it
 * reads the body and parses its LogEvent result code through
 * VoiceUsageManager.parseLogEventResult.
 */
package com.ixdario.philipstvapp.epg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpResponse;

final class UsageRequestListener implements HttpCallback {
	final String requestTag;
	final String date;
	final AppDevice usageEvent;

	UsageRequestListener(final String logCode, final String pDate, final AppDevice pUsageEvent) {
		requestTag = logCode;
		date = pDate;
		usageEvent = pUsageEvent;
	}

	@Override
	public final void onHttpError(final int errorCode,
			final String errorMessage) {

		new StringBuilder().append(requestTag).append(" onError:").append(errorCode);
	}

	@Override
	public final void onHeaders(final String url,
			final Map headers) {
		new StringBuilder().append(requestTag).append(" dataNotChanged");

	}

	@Override
	public final void onConnection(final HttpURLConnection connection) {

	}

	@Override
	public final void onResponse(final InputStream content,
			final HttpResponse response) {
		try {
			// An IOException while reading is caught here and goes no further, and the parsed
			// status is used only in the built string.
			String resultStr = EpgUtils.readStream(content);

			int status = VoiceUsageManager.parseLogEventResult(resultStr);
			new StringBuilder().append(requestTag).append(" Date: ").append(date).append(" JSID:")
					.append(usageEvent.getSerialNumber()).append(" resp:").append(status);

		} catch (IOException e) {
			new StringBuilder("IOException:").append(e.getMessage());
		}

	}

	@Override
	public final void onComplete() {

	}
}
