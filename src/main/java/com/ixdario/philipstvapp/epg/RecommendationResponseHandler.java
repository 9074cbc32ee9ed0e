/*
 * Handles one recommender response for one pager. It retries server-flagged errors up to three
 * times, a minute apart, through the manager's handler. Otherwise it parses the JSON, queues the
 * batch for storage with an expiry, merges it into the manager and requests the pager's next page.
 */
package com.ixdario.philipstvapp.epg;

import android.os.Message;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.ProgramListUpdateTask;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class RecommendationResponseHandler extends DefaultResponseListener {
	final RecommendationManager outer;
	final CsvPager pager;
	final DownloadRunnable request;

	RecommendationResponseHandler(RecommendationManager recommendationManager,
			CsvPager pager, DownloadRunnable downloadRunnable) {
		outer = recommendationManager;
		this.pager = pager;
		request = downloadRunnable;
	}

	@Override
	public final void onResponse(final int statusCode, final InputStream content,
			final String url, final Map headers) {

		final JSONObject object = AppUtils.readJson(content);
		boolean retry = EpgJsonParser.handleErrorCode(object);
		int executionCount = pager.count;
		// retry the same request after a minute, at most three times
		if(retry && (executionCount != 3)) {
			++pager.count;
			
			final Message msg = Message.obtain(outer.handler, 1001, request);
			outer.handler.sendMessageDelayed(msg, 60000);
			return;
		}
		
		// Removes every queued 1001 retry on the shared handler, including those of other pagers.
		outer.handler.removeMessages(1001);
		
		final List recommendations = EpgJsonParser.parseNowOnTvRecommendations(object);
		if(outer.serviceEngine != null) {
			// Expiry is 30 minutes (1,800,000 ms) after now.
			final long expiryTime = System.currentTimeMillis() + 30*60*1000;
			outer.serviceEngine.cutvVodDatabase.post(new ProgramListUpdateTask(outer.serviceEngine, recommendations, expiryTime));
		}
		
		new StringBuilder("response received for: ").append(pager).append(" size: ")
				.append(recommendations.size());
		outer.onRecommendationsReceived(recommendations);
		// Reset so the next page starts with all three retries available.
		pager.count = 0;
		
		if (pager.hasMore) {
			outer.fetchRecommendations(pager,
					outer.resolveToken(outer.context.getGnAuthToken()));
		}
	}

	@Override
	public final void onDownloadError(final int errorCode,
			final String errorMessage) {
		outer.onFetchError();
	}
}
