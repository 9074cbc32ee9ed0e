/*
 * Fetches one channel list from the TV's channel database by GET, parses the JSON reply into
 * Channel objects and reports the outcome to a ChannelActionListener. fetchChannelList records the
 * requested item and tvPoints, builds the path and submits. handleResponse then reads those same
 * fields, so a retry reuses them. A missing response calls onRemove and may fetch again, and a 304
 * calls onUpdate. A JSON body calls onSetup with the parsed channels and list metadata, unless the
 * returned id differs from the requested one.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelActionListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import com.ixdario.philipstvapp.utils.Checks;

public class ChannelDbRequest2 extends BaseRequest {
	
	private static final String logTag = ChannelDbRequest2.class.getSimpleName();

	/**
	 * Receives onRemove, onUpdate and onSetup; the constructor rejects null, so handleResponse
	 * never checks it.
	 */
	private final ChannelActionListener callback;
	
	/**
	 * Counts fetchChannelList calls on this instance and caps retries; only the constructor resets
	 * it.
	 */
	private int retryCount = 0;

	/**
	 * The item last fetched; handleResponse reports against it and retries with it.
	 */
	private ChannelDbItem request = null;

	/**
	 * The tvPoints value from the last fetch, kept so that a retry sends the same version.
	 */
	String extraParam = null;

	public ChannelDbRequest2(AppDevice appDevice, ChannelActionListener callback) {
		super(appDevice);
		this.callback = callback;
		
		if (this.callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		this.retryCount = 0;
	}



	public final void fetchChannelList(ChannelDbItem c, String tvPoints)
    {
		new StringBuilder("getAsync()==> ---GET-ID: ").append(c);
        Checks.checkNotNull(logTag, c);

        request = c;
        extraParam = tvPoints;
        requestInfo.method = HttpMethod.GET;
		// For example, apiVersion 6 and id "all" give "/6/channeldb/tv/channelLists/all".
		path = "/" + device.dbDevice.apiVersion + "/channeldb/tv/channelLists/" + request.id;
		new StringBuilder("getAsync()==> GET -- /").append(device.dbDevice.apiVersion).append("/channeldb/tv/channelLists/").append(request.id);
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        // tvPoints is sent as the request version, which is why it must be kept for retries.
        requestInfo.version = tvPoints;
        requestInfo.timeout = 60 * 1000;
        submitRequest();
        // Counted after submitting, so handleResponse sees the updated count if the reply is
        // handled after this line.
        this.retryCount++;
    }

    @Override
    protected final void handleResponse() {
    	new StringBuilder("sendResponse()==> -----BIsSuccess: ").append(responseInfo.received);
    	new StringBuilder("sendResponse()==> -----------Code: ").append(responseInfo.httpCode);
    	if (!responseInfo.received) {
    		// onRemove is reported for every failed attempt, including one that is about to be
    		// retried.
    		callback.onRemove(request);
    		    		
    		// retry on a JSON error response
    		if (responseInfo.httpCode == -18) {
    			// If the reply is handled after the increment, the first call leaves the count at
    			// 1 and retries happen at 1, 2 and 3, so at most three retries follow the first
    			// attempt.
    			if ( this.retryCount <= 3 ) {
    				fetchChannelList(request, extraParam);
    			}
    		}
    	} else {
    		// A 304 means the list is unchanged, so only onUpdate is called and nothing is parsed.
    		// A received reply that is neither 304 nor JSON produces no callback.
    		if (responseInfo.httpCode == 304) {
    			callback.onUpdate(request);
    		} else if (responseInfo.json != null) {
            	responseInfo.json.toString();
            	ArrayList<Channel> channelList = new ArrayList<Channel>();
        		String version = null, id = null, installCountry = null, operator = null;

        		// Keys are handled in whatever order JSONObject yields them. version,
        		// installCountry and operator stay null if absent.
        		Iterator keys = responseInfo.json.keys();
        		while( keys.hasNext() ) {
        		   String key = (String)keys.next();
        		   try {
        			   if (key.equals("version"))
        			   {
        				   version = responseInfo.json.getString(key);
        				   continue;
        			   }
        			   if (key.equals("id"))
        			   {
        				   id = responseInfo.json.getString(key);
        				   new StringBuilder("id: ").append(id).append(",reqID:").append(request.id);
        				   // A reply for a different list is reported as removed and parsing
        				   // stops, so onSetup is never called for it.
        				   if (!id.equals(request.id))
        				   {
        					   callback.onRemove(request);
        					   return;
        				   }
        				   continue;
        			   }
        			   
        			   
            		   // Matched case-insensitively, unlike the other keys.
            		   if ( key.equalsIgnoreCase("Channel")) {

                		   JSONArray jsonArray = responseInfo.json.getJSONArray(key);
                		   
                		   new StringBuilder("Channel Size: ").append(jsonArray.length());
                		   for(int i=0;i<jsonArray.length();i++){
                			   JSONObject jsonChannel = jsonArray.getJSONObject(i);
                			   TvDevice tvDevice = getDbDevice();
                			   String preset = null;
                			   // preset stays null when the device or its feature set is unknown.
                			   // Otherwise presetAsString decides whether it is read as text or as
                			   // a number, e.g. 5 becomes "5".
                			   if ((tvDevice != null) && (tvDevice.features != null))
                			   {
                				   if (tvDevice.features.presetAsString == true)
                					   preset = jsonChannel.getString("preset");
                				   else
                					   preset = String.valueOf(jsonChannel.getInt("preset"));
                			   }
                			   // Channels without logoVersion get "0".
                			   String logoVersion = "0";
                			   if(jsonChannel.has("logoVersion"))
                			   {
                				   logoVersion = jsonChannel.getString("logoVersion");
                			    } 
                			   
                               String name = "";
                               // A missing name leaves "" and the channel is still added.
                               try {
                                   name = jsonChannel.getString("name");
                               } catch (JSONException je) {
                                   new StringBuilder("Error parsing JSON: ").append(je.getMessage());
                               }

                               new StringBuilder("Channel Item: ")
                                       .append(String.valueOf(jsonChannel.getInt("ccid"))).append(" ")
                                       .append(name);

                			   // ccid is read as an int and turned into text. If it or a required
                			   // preset is missing, the JSONException ends this loop at the outer
                			   // catch, keeping the channels already added and moving on to the
                			   // next key.
                			   Channel ch = new Channel(String.valueOf(jsonChannel.getInt("ccid")), preset, name, logoVersion, jsonChannel.optString("serviceType"), jsonChannel.optString("type"));
                			   channelList.add(ch);
                		   }
            		   } else if ( key.equals("installCountry")) {
	            		   installCountry = responseInfo.json.getString(key);
	               	   } else if ( key.equals("operator")) {
	            		   operator = responseInfo.json.getString(key);
	               	   }
                   } catch( JSONException je ) {
                	   new StringBuilder("Error parsing JSON: ").append(je.getMessage());
                   } catch (NumberFormatException e) {
                	   new StringBuilder("NumberFormatException:").append(e.getMessage());
                   }
        		}
        		new StringBuilder("sendResponse()==> onChannelListDbReceived Count ").append(channelList.size());
        		
        		// Called even when no Channel key was present, with an empty list and null
        		// metadata.
        		callback.onSetup(request, channelList, version, installCountry, operator);
        	}
    	}
    }
}
