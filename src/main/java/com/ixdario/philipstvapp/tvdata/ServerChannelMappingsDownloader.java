/*
 * Downloads the server channel mapping for this TV with a GET request and hands the result on.
 * onResult checks that the device has the JSON notification capability and a TV data manager. It
 * then stores the mapping id and tag, builds the path from the device serial number and mapping
 * id, and submits the request. handleResponse then picks one of three outcomes. On HTTP 304 it
 * posts up-to-date events and asks the manager to refresh the channel list. If a JSON body came
 * back, it is parsed into the callback. Otherwise it posts an error event. mappingId and eTag link
 * the two calls, so a response is always handled against the values from the latest onResult that
 * got past its checks.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.RecommendationListener;
import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * This class is used to fetch the Server Channel Mappings data.
 * 
 * 
 */
public class ServerChannelMappingsDownloader extends BaseRequest implements ResultCallback {

    /** The standard logging tag. */
    private static final String TAG = ServerChannelMappingsDownloader.class.getSimpleName();
    
    /**
     * Device whose capabilities decide whether a download runs and whose serial number forms the
     * request path.
     */
    private final AppDevice context;
    /**
     * Receives the parsed mapping; because the constructor rejects null, handleResponse can pass
     * it on without checking.
     */
    private final RecommendationListener callback;

    /** Mapping ID to fetch. */
    private String mappingId = null;

    /** The Entity Tag to send with the request. */
    private String eTag = null;
    
    
    
    /**
     * 
     * @param inContext
     * @param inCallback
     */
    public ServerChannelMappingsDownloader(final AppDevice inContext, RecommendationListener inCallback) {
        super(inContext);
        context = inContext;
        callback = inCallback;
        // A null callback throws IllegalArgumentException, but only after super has already run
        // with the context.
        if(callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }
    
    
    @Override
    public void onResult(final String inServerMappingId, final String inServerMappingTag, final String ifModifiedsince) {
      // The download runs only when the context is non-null and offers JSON notification;
      // otherwise this call does nothing.
      boolean isJointServiceAvailable = context !=null && context.hasCapability(ServiceType.JSON_NOTIFICATION)?true:false;
        if (isJointServiceAvailable) {
            TvDataManager m = (TvDataManager)context.getCapability(ServiceType.TV_DATA_MANAGER);
            // Without a TV data manager nothing is sent, and mappingId and eTag keep their earlier
            // values because they are assigned only after this check.
            if(m == null) {
                new StringBuilder().append("getServerChannelMappings").append(":").append("TvDataManager is null")
                    .append(":").append(inServerMappingId).append(":").append(inServerMappingTag);
                return;
            }

            // Stored in fields because handleResponse runs separately and needs them to refresh,
            // parse or report the same mapping.
            mappingId = inServerMappingId;
            eTag = inServerMappingTag;

            /* Formulate path portion of URI from which to download the file. */
            path = "/" + context.dbDevice.serialNumber + "/channeldb/servermapping/" + mappingId;

            requestInfo.method = HttpMethod.GET;
            requestInfo.sendResponse = true;
            // The caller's tag is sent as the request version; handleResponse treats an HTTP 304
            // reply as the mapping being unchanged.
            requestInfo.version = eTag;

            new StringBuilder("setting url with eTag: ").append(requestInfo.version).append(" url: ").append(path);
            /* No body to send. */
            requestInfo.body = null;

            submitRequest();
        }
    }
    
    
    @Override
    protected void handleResponse() {
        new StringBuilder("inside sendResponse for TVSCIDMappings Downloader: ").append(responseInfo.json)
                .append(" http code: ").append(responseInfo.httpCode);

        final TvDataManager m = (TvDataManager)context.getCapability(ServiceType.TV_DATA_MANAGER);
        // Only GET responses are processed, and GET is the only method this class sets.
        if (requestInfo.method == HttpMethod.GET) {

            final JSONObject body = responseInfo.json;

            final int returnCode = responseInfo.httpCode;
            // On 304 nothing is parsed; the manager reloads its channel list for the stored
            // mappingId instead.
            if (returnCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                EventBus.post(EventType.MAPPINGS_UPTO_DATE); 
                new StringBuilder("getServerChannelMappings:Data not changed:").append(mappingId)
                    .append(':').append("version:").append(eTag);

                EventBus.post(EventType.MAPPINGS_UPTO_DATE);
                m.refreshChannelList(mappingId);
            } else if (body != null) {

            // The etag returned by the server, not the tag that was sent, goes to the parser along
            // with the body and mappingId.
            final String serverTag = responseInfo.etag;
            Country country = context.dbDevice.country;
            

            EpgJsonParser.parseChannelMapping(body, mappingId, serverTag, callback);

            } else {
                // Any non-304 response without a JSON body posts an error event that carries the
                // mapping id.
                EventBus.post(EventType.SERVER_CHANNEL_MAPPPINGS_ERROR, mappingId);
            }
        }
    }
}
