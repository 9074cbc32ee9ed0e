/*
 * Loads one channel list by GET from a version-1 endpoint chosen by the list id, and turns the
 * reply into Channel2 entries for a ChannelActionListener. loadChannelList first decides from the
 * TV software version whether the extended format is used. That choice sets both the endpoint name
 * and how channel ids are built. If no response arrives, handleResponse retries once with the
 * plain format before reporting onRemove. A 304 reports onUpdate and a JSON body reports onSetup.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelActionListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import com.ixdario.philipstvapp.utils.Checks;

public class ChannelListRequest2 extends BaseRequest {
	
	private static final String logTag = ChannelListRequest2.class.getSimpleName();

	private final ChannelActionListener callback;
	
	private static final CharSequence legacyMarker = "LCREATE0";
	
	private ChannelDbItem request = null;
	
	/**
	 * Chosen in loadChannelList and turned off by the fallback; it also decides whether ids carry
	 * the ptc suffix.
	 */
	private boolean legacyFormat = false;

	/**
	 * Set after the single fallback attempt and never cleared, so each instance falls back at most
	 * once.
	 */
	private boolean fallbackTried = false;
	private final AppDevice context;

	public ChannelListRequest2(AppDevice pContext, ChannelActionListener pCallback) {
        super(pContext);
        context = pContext;
        this.callback = pCallback;
        
        if (this.callback == null)
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
    }

	public final void loadChannelList(ChannelDbItem c)
    {
        Checks.checkNotNull(logTag, c);

        request = c;

        // Versions ending in 77 or 78, or carrying the marker, use the extended list format
        String tvPoints = context.dbDevice.softwareVersion;
        // The version must have at least two characters, otherwise substring throws. For example,
        // a version ending in "78" selects channellistsExEx.
        legacyFormat = tvPoints.substring(tvPoints.length() - 2, tvPoints.length()).equals("77") || tvPoints.substring(tvPoints.length() - 2, tvPoints.length()).equals("78") || tvPoints.contains(legacyMarker);// legacy
            
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        requestInfo.version = null;
        requestInfo.timeout = 60 * 1000;
        requestInfo.method = HttpMethod.GET;
        
        if (legacyFormat) {
        	buildPath("channellistsExEx");
        } else {
        	buildPath("channellistsEx");
        }        
    }
	
	private void buildPath(String channellists) {
		// Maps the list id to an index: favsat 3, allsat 2, favtv 1, alltv 0; e.g. favtv with
		// channellistsEx gives "/1/channellistsEx/1". Any other id leaves path unchanged, and a
		// null id throws.
		switch (request.id) {
		case "favsat": //favsat					
			path = "/1/" + channellists + "/3";
			break;
		case "allsat": //allsat				
			path = "/1/" + channellists + "/2";
			break;
		case "favtv": //favtv					
			path = "/1/" + channellists + "/1";
			break;
	
		case "alltv": //alltv					
			path = "/1/" + channellists + "/0";
			
			break;
		default:			
			break;
		
		}		
	
		// Every buildPath call, including the fallback, sends a request.
		submitRequest();
	}

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
        	// The first failure resends with the plain format; only a second failure reaches
        	// onRemove.
        	if (!fallbackTried) {
    			legacyFormat = false;
    			buildPath("channellistsEx");
    			fallbackTried = true;
        	} else {
        		callback.onRemove(request);
        	}
        } else if (responseInfo.httpCode == 304) {
            callback.onUpdate(request);
        } else if (responseInfo.json != null) {
        	List<Channel2> channelList = new ArrayList<Channel2>();
        	
        	Iterator iter = responseInfo.json.keys();
        	// When presetsOnly is set, entries are ChannelItems holding only the preset, and the
        	// name is not used.
        	boolean isSat = request.presetsOnly;
        	String channelType;
        	if (legacyFormat) {
        		channelType = "L";
        	} else {
        		legacyFormat = false;
        		// Satellite lists get the prefix "S" and others "C"; the extended format always
        		// uses "L".
        		channelType = "favsat".equalsIgnoreCase(request.id) || "allsat".equalsIgnoreCase(request.id) ? "S" : "C";
        	}
        	
            while (iter.hasNext()) {
                String key = iter.next().toString();
                
                try {
                	// Each key is the channel fingerprint and its value is the channel object; the
                	// key is stored on the entry.
                	JSONObject jsonChannel = responseInfo.json.getJSONObject(key);
                    String preset = jsonChannel.getString("preset");
                    String name = jsonChannel.getString("name");
                    
                    Channel2 c;
                    if (isSat) {
                    	c = new ChannelItem(null, preset);
                    } else {
                    	int ptc = 0;
                    	if (legacyFormat) {
                    		try {
                        		ptc = jsonChannel.getInt("ptc");
                    		} catch (JSONException e1) {
                    			ptc = 0;
                    		}
                    		// Ids look like "L12.35" for preset 12 and ptc 35, or "L12.0" when ptc
                    		// is missing.
                    		c = new Channel(channelType + preset + "." + ptc, preset, name);
                    	} else {
                    		// For example, allsat with preset 12 gives "S12".
                    		c = new Channel(channelType + preset, preset, name);
                    	}
                    }
                    c.setFingerprint(key);
                    channelList.add(c);
                    new StringBuilder("preset :").append(preset).append("Fingerprint :").append(key);
                    

                } catch (JSONException je) {
                	// An entry that lacks preset or name, or is not an object, is skipped; the
                	// rest are kept.
                	new StringBuilder("Error parsing JSON: ").append(je.getMessage());
                }
            }
            
            // This format carries no version, country or operator, so those are passed as null.
            callback.onSetup(request, channelList, null, null, null);
        }
    }
}
