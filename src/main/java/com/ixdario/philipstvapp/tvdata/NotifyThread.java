/*
 * Runs a long-poll loop for one TV. Each pass POSTs the app's current view of the TV state to
 * /1/notifychange: context, text entry, pointer, power state, wake-on-LAN and current channel.
 * onResponse parses each section of the reply into the service's shared DeviceInfo and fires the
 * matching device notifications. Because requests are built from what the last response stored,
 * each pass echoes the last known state back. A 2xx code loops at once, and other codes sleep
 * first. pause, resumeThread and stopThread coordinate through this object's monitor, two flags
 * and interrupts, and they abort an in-flight request by disconnecting the connection recorded in
 * onConnection.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

final class NotifyThread extends Thread implements HttpCallback {
	NotifyThread(final JsonNotificationService service, final String name) {
		super();
		this.service = service;
		this.setName(name);
	}

	/**
	 * send one notify request and return its http result code (-1 if the request could not be made)
	 */
	private int postNotification(final String ip, final String port) {
		// -1 remains the result when JSON or request building throws, and run treats it like any
		// code below 200: it sleeps 10 seconds and retries.
		int code = -1;

		JSONObject req = new JSONObject();
		try {
			JSONObject notifyChange = new JSONObject();

			// Each append helper catches its own JSONException, so a failure drops only that
			// section and the request still goes out with the rest.
			appendContext(notifyChange);
			
			appendTextEntry(notifyChange);

			appendPointerStatus(notifyChange);

			try {
				
				JSONObject powerStateObject = new JSONObject();
				// A null power state is sent as an empty string, so the power_state key is present
				// either way.
				if (service.notificationState.powerState!=null){
					powerStateObject.put("powerstate", service.notificationState.powerState.label);
				}else{
					powerStateObject.put("powerstate", "");
				}
				notifyChange.put("power_state", powerStateObject);
			} catch (JSONException e1) {
				new StringBuilder("error while preparing powerstate Json:").append(e1.getMessage());
			}
			
			try {
				JSONObject wolanObject = new JSONObject();
				// Enabled is reported exactly when a mac/ip pair is stored. parseWolan sets or
				// clears that pair from responses, so this echoes the last received state.
				if(service.notificationState.config != null) {
					wolanObject.put("wake-on-lan", "Enabled");
				}else {
					wolanObject.put("wake-on-lan", "Disabled");
				}
				notifyChange.put("network/devices/Wifi", wolanObject);
			} catch (JSONException e1) {
				new StringBuilder("error appendTVWOWLANSupport :").append(e1.getMessage());
			}
			
			try {
				JSONObject jsonChannel = new JSONObject();
				// Before any channel has been received the id is null, and JSONObject.put with a
				// null value removes the key, so channels/current goes out as an empty object.
				jsonChannel.put("id", service.currentChannelId);
				notifyChange.put("channels/current", jsonChannel);
			} catch (JSONException e1) {
				new StringBuilder("error appendTVCurrentChannel:").append(e1.getMessage());
			}
			req.put("notification", notifyChange);
			// Any IllegalArgumentException raised while building or sending the request is caught
			// below and leaves the result at -1.
			final String url = BaseRequest.buildUrl(ip, port, "/1/notifychange", service.tv.dbDevice.certificate);
			final String data = req.toString();
			new StringBuilder("url:").append(url).append(" data:").append(data);
			// This thread is the HttpCallback, so onConnection, onResponse and onComplete on this
			// object receive the request's callbacks.
			final ApiRequest apiRequest = new ApiRequest(url, HttpMethod.POST, data, this);
			apiRequest.contentType = "application/json;charset=utf-8";
			apiRequest.retryCount = 150000;
			apiRequest.timeout = 150000;
			apiRequest.cacheEnabled = true;
			
			apiRequest.tag = this.service.tv.dbDevice.certificate;
			apiRequest.referer = this.service.tv.dbDevice.hostname;
			
			// The returned code is what run maps to a retry delay.
			code = Downloader.download(apiRequest);
		} catch (JSONException e1) {
			new StringBuilder("JSONException:").append(e1.getMessage());
		} catch (IllegalArgumentException e2){
			new StringBuilder("IllegalArgumentException:").append(e2.getMessage());
		}
		return code;
	}
	
	
	/**
	 * Writes level1, level2 and deviceName under activity, menu and Recording, with empty strings
	 * for nulls. parseContext fills these same fields, so the TV gets back the context it last
	 * reported. Returns the object it was given.
	 */
	private JSONObject appendContext(JSONObject notifyChange){
		try {
			
			JSONObject contextJsonObject = new JSONObject();
			
			if (service.notificationState.level1!=null){
				contextJsonObject.put("activity", service.notificationState.level1);
			}else{
				contextJsonObject.put("activity", "");
			}
			
			if (service.notificationState.level2!=null){
				contextJsonObject.put("menu", service.notificationState.level2);
			} else{
				contextJsonObject.put("menu", "");
			}
			
			if (service.notificationState.deviceName!=null){
				contextJsonObject.put("Recording", service.notificationState.deviceName);
			} else{
				contextJsonObject.put("Recording", "");
			}
			
			notifyChange.put("context", contextJsonObject);
		} catch (JSONException e) {
			new StringBuilder("Error creating Context Json:").append(e.getMessage());
		}
		
		return notifyChange;
	}
	
	/**
	 * Maps the connected flag to requested or not requested and sends initialText, echoing what
	 * parseTextEntry stored. stop clears both, so a later start first reports text entry as not
	 * requested with an empty string.
	 */
	private JSONObject appendTextEntry(JSONObject notifyChange){
		try {
			
			JSONObject inputJson = new JSONObject();
			
			if(service.notificationState.connected) {
				inputJson.put("textentry", "requested");
			}else {
				inputJson.put("textentry", "not requested");
			}
			if(service.notificationState.initialText != null) {
				inputJson.put("initialstring", service.notificationState.initialText);
			}else {
				inputJson.put("initialstring", "");
			}
			notifyChange.put("input/textentry", inputJson);
		} catch (JSONException e1) {
			new StringBuilder("Error while preparing textentry Json:").append(e1.getMessage());
		}
		
		return notifyChange;
	}
	
	/**
	 * Turns the ViewState mode into the lowercase word that parsePointerStatus reads back. Any
	 * other mode value gives an empty string.
	 */
	private JSONObject appendPointerStatus(JSONObject notifyChange){
		try {	
			JSONObject inputJson = new JSONObject();
			switch(service.notificationState.mode) {
			case DISABLED: 
				inputJson.put("pointerstatus", "disabled");
				break;
			case ENABLED:
				inputJson.put("pointerstatus", "enabled");
				break;
			case VISIBLE:
				inputJson.put("pointerstatus", "visible");
				break;
			default: 
				inputJson.put("pointerstatus", "");
				break;
			
			}
			notifyChange.put("input/pointer", inputJson);
		} catch (JSONException e1) {
			new StringBuilder("Error while preparing textentry Json:").append(e1.getMessage());
		}
		
		return notifyChange;
	}
	
	/**
	 * Returns true whenever input/pointer is present, even if its status is empty or unknown. An
	 * unknown non-empty status keeps the old mode but still notifies pointer listeners. A missing
	 * key makes get throw JSONException, which leads to false.
	 */
	private boolean parsePointerStatus(JSONObject response){
		try {
            if(response!=null) {            	
            	JSONObject inputJson = (JSONObject) response.get("input/pointer");
            	String pointerMode = inputJson.getString("pointerstatus");

            	if(!TextUtils.isEmpty(pointerMode)) {
            		if(pointerMode.equalsIgnoreCase("disabled")) {
            			service.notificationState.mode = ViewState.DISABLED; 
            		}
            		else if(pointerMode.equalsIgnoreCase("enabled")) {
            			service.notificationState.mode = ViewState.ENABLED; 
            		}
            		else if(pointerMode.equalsIgnoreCase("visible")) {
            			service.notificationState.mode = ViewState.VISIBLE; 
            		}
            		service.tv.notifyMousePointerChanged();
            	}
                return true;
            }
        } catch (JSONException je) {
        	new StringBuilder("No response for InputPointer ").append(je.getMessage());
        } 
        return false;
	}
	
	/**
	 * Stores the id from channels/current, then asks the service's channel manager to resolve it.
	 * ChannelInfoListener writes the resolved channel into the notification state. Without
	 * channels/current, get throws and false is returned, leaving the previous id to be echoed in
	 * the next request.
	 */
	private  boolean parseCurrentChannel(JSONObject listResponse) {
        try {
            if(listResponse!= null) {
            	JSONObject channelJson = (JSONObject) listResponse.get("channels/current");
            	if(channelJson !=null) {
            		service.currentChannelId = channelJson.getString("id");
            		new StringBuilder("Current channel is received:").append(service.currentChannelId);
            		// The listener uses this TV_DATA_MANAGER capability only for the label lookup.
            		// The id lookup itself runs on the service's own channelManager.
            		TvDataManager channelManager = (TvDataManager) service.tv.getCapability(ServiceType.TV_DATA_MANAGER);
            		service.channelManager.findChannelCallback(service.currentChannelId, new ChannelInfoListener(this, channelManager));
            	}
                return true;
            }
        } catch (JSONException je) {
        	new StringBuilder("No response for current Channel: ").append(je.getMessage());
        }
        return false;
    }
	

	
	/**
	 * Only the exact string requested sets connected, and anything else clears it. initialstring
	 * is optional and keeps its previous value when absent. Keyboard listeners are notified either
	 * way.
	 */
	private boolean parseTextEntry(JSONObject listResponse) {
        try {
            if(listResponse!= null) {
            	JSONObject textEntryInfo = (JSONObject) listResponse.get("input/textentry");
            	if(textEntryInfo !=null) {
            		String state = textEntryInfo.getString("textentry");
                    service.notificationState.connected = state.equals("requested");
                	if(textEntryInfo.has("initialstring")) {
                		service.notificationState.initialText = textEntryInfo.getString("initialstring");
                	}
            		service.tv.notifyKeyboardChanged();
            		return true;
            	}
            }
        } catch (JSONException je) {
        	new StringBuilder("No response for input/textentry: ").append(je.getMessage());
        }
        return false;
    }
	
	/**
	 * Called only from onResponse, which has already checked the response for null. The epgsource
	 * string is stored in serialNumber before the device updates its EPG source.
	 */
	private boolean parseEpgSource(JSONObject listResponse) {
        try {
            JSONObject source = (JSONObject) listResponse.get("system/epgsource");
            if(source != null) {
            	String epgSource = source.getString("epgsource");
            	service.notificationState.serialNumber = epgSource;
            	service.tv.updateEpgSource();
            	return true;
            }
        } catch(JSONException je) {
        	new StringBuilder("EPGSOURCE not present: ").append(je);
        }
        return false;
    }
	
	
	/**
	 * The powerstate label goes through PowerState.fromLabel and setPowerState, then power
	 * listeners are notified. postNotification sends powerState.label back on the next request.
	 */
	private boolean parsePowerState(JSONObject response) {
        boolean retVal = false;
        try {
            JSONObject powerStateObj = (JSONObject) response.get("power_state");
            if(powerStateObj !=null) {
            	service.notificationState.setPowerState(PowerState.fromLabel(powerStateObj.getString("powerstate")));
            	retVal = true;
                new StringBuilder("POwer state is : ").append(service.notificationState.powerState);
                service.tv.notifyPowerChanged();
            }   
        } catch(JSONException je) {
        	new StringBuilder("powerstate not present: ").append(je.getMessage());
        }
        return retVal;
    }
	
	/**
	 * When wake-on-lan is exactly Enabled, the mac and ip keys are both required. A missing one
	 * throws, which leaves config unchanged and returns false. Any other state clears config, and
	 * setDefaultIp runs after either outcome.
	 */
	private boolean parseWolan(JSONObject response) {
        boolean retVal = false;
        try {
        	JSONObject wolanObj = (JSONObject) response.get("network/devices/Wifi");
            if(wolanObj !=null) {
            	String state = wolanObj.getString("wake-on-lan");
            	if(state!=null){
            		if(state.equals("Enabled")) {
            			KeyValuePair config = new KeyValuePair(wolanObj.getString("mac"), wolanObj.getString("ip"));
            			service.notificationState.config = config;
            		}else {
            			service.notificationState.config =null;
            		}
            		service.tv.setDefaultIp();
            		retVal = true;
            	}
            new StringBuilder("wolanObj state is : ").append(service.notificationState.config);
            }
          
        } catch(JSONException je) {
        	new StringBuilder("wolanObj not present: ").append(je.getMessage());
        }
        return retVal;
    }
	
	/**
	 * Maps the activity, menu and Recording strings to a ScreenId and stores the raw strings for
	 * the next request. All three keys must be present, or getString throws and nothing is stored.
	 * Menu Home is tested before any activity, so activity Skype with menu Home gives DASHBOARD.
	 * Unmatched pairs keep NA_NA.
	 */
	private boolean parseContext(JSONObject listResponse) {
        try {
            JSONObject contextObj = (JSONObject) listResponse.get("context");
            if(contextObj != null) {
                String activity =contextObj.getString("activity");
                String menu = contextObj.getString("menu");
                String deviceName = contextObj.getString("Recording");
                
                new StringBuilder("States:").append(activity).append(":").append(menu).append(":").append(deviceName);
                ScreenId status = ScreenId.NA_NA;
                //{"context": {"activity": "NA", "menu": "Home", "Recording": "Off"}}
                if(menu.equals("Home"))
                	status = ScreenId.DASHBOARD;
                else if(activity.equals("WatchTv") || activity.equals("WatchSatellite")) {
                	// contains is case-sensitive, so Recording On marks a recording in playstate
                	// while Off does not.
                	if(menu.equals("Playstate") && deviceName.contains("On"))
                		status = ScreenId.WATCH_BC_RECORDINGSTATE;
                	else if(menu.equals("Playstate")) {
                		status = ScreenId.WATCH_BC_PLAYSTATE;

                	}else if(menu.equals("Options"))
                		status = ScreenId.WATCH_BC_OPTIONS;
                	else if(menu.equals("Settings"))
                		status = ScreenId.WATCH_BC_SETTINGS;
                	else if(menu.contains("Autostore"))
                		status = ScreenId.WATCH_BC_AUTOSHARE;
                	else
                		status = ScreenId.WATCH_BC;
                	 
                }
                else if(activity.equals("WatchExtension")) {
                	if (menu.equals("Playstate"))
                		status = ScreenId.WATCHEXT_PLAYSTATE;
                	else if(menu.equals("Options"))
                		status = ScreenId.WATCHEXT_OPTIONS;
                	else
                		status = ScreenId.WATCHEXT;
                }
                else if(activity.equals("Zapper")){
                	status = ScreenId.WATCH_BC_ZAPPER;
                }else if(activity.equals("Epg")){
                	status = ScreenId.EPG;
                }
                else if(activity.equals("NetTv")) {
                	if(menu.equals("Playstate"))
                		status = ScreenId.NETTV_PLAYSTATE;
                	else if(menu.equals("Browsestate"))
                		status = ScreenId.NETTV_BROWSESTATE;
                	else
                		status = ScreenId.NETTV;
                }
                else if(activity.equals("Skype")) {
                	if(menu.equals("NA"))
                		status = ScreenId.SKYPE;
                }
                else if(activity.equals("BrowseUsb")) {
                	if(menu.equals("Playstate"))
                		status = ScreenId.BROWSEUSB_PLAYSTATE;
                	else if(menu.equals("Browsestate"))
                		status = ScreenId.BROWSEUSB_BROWSESTATE;
                	else
                		status = ScreenId.BROWSEUSB_BROWSESTATE;
                }
                else if(activity.equals("BrowseDlna")) {
                	if(menu.equals("Playstate"))
                		status = ScreenId.BROWSEDLNA_PLAYSTATE;
                	else if(menu.equals("Browsestate"))
                		status = ScreenId.BROWSEDLNA_BROWSESTATE;
                	else
                		status = ScreenId.BROWSEDLNA_BROWSESTATE;
                }
                else if(activity.equals("MultiView")){
                	status = ScreenId.WATCH_BC_PLAYSTATE;
                }
                else if(activity.equals("Teletext")){
                	if(menu.equals("NA")){
                		status = ScreenId.TELETEXT;
                	}
                }
                else if(activity.equals("NA") && !menu.equals("NA")){
                	// Only the listed menus map to NA_* screens, and any other menu under activity
                	// NA stays NA_NA.
                	if(menu.equals("Experience_settings_menu")){
                		status = ScreenId.NA_EXPERIENCE_SETTINGS;
                	}else if(menu.equals("green_eco")){
                		status = ScreenId.NA_GREEN_ECO;
                	}else if(menu.equals("Setup_Menu")){
                		status = ScreenId.NA_SETUP;
                	}else if(menu.equals("AV Settings")){
                		status = ScreenId.NA_AV_SETTINGS;
                	}else if(menu.equals("Source_menu")){
                		status = ScreenId.NA_SOURCE;
                	}else if(menu.equals("Network_installation")){
                		status = ScreenId.NA_NETWORK_INSTALLATION;
                	}
                }
               new StringBuilder("getContext:").append(activity).append("/").append(menu).append(":-").append(status);
                // The raw strings are stored on every parse, even when the computed status is
                // unchanged.
                service.notificationState.level1 = activity;
                service.notificationState.level2 = menu;
                service.notificationState.deviceName = deviceName;
                // Status and the notification change only on a real change. A switch to
                // WATCH_BC_ZAPPER updates status without telling context listeners.
                if(service.notificationState.status != status) {
                	service.notificationState.status = status;
                	if(status != ScreenId.WATCH_BC_ZAPPER)
                		service.tv.notifyContextChanged();
                }
                
                return true;
            }
        } catch (JSONException je) {
        	new StringBuilder("CONTEXT not present: ").append(je.getMessage());
        }
        return false;
    }

	/**
	 * kill the attempt to post a notification currently going on
	 */
	final AsyncTask createDisconnectTask() {
		// A new task is made each time because an AsyncTask instance can be executed only once.
		return new DisconnectTask(this);
	}

	/**
	 * Errors are not handled here, because run reacts to the code that Downloader.download
	 * returns.
	 */
	@Override
	public final void onHttpError(final int code, final String text) {
	}

	@Override
	public final void onResponse(final InputStream stream, final HttpResponse res) {
		// A null parse result is ignored. Each parser catches its own JSONException, so a response
		// carrying only some sections updates just those and leaves the rest of the state as it
		// was.
		JSONObject response = AppUtils.readJson(stream);
        if(response != null) {
            new StringBuilder("response: ").append(response.toString());
            parseCurrentChannel(response);
            parseTextEntry(response);
			parsePowerState(response);
			parseWolan(response);
            parseEpgSource(response);
            parseContext(response);
            parsePointerStatus(response);

        }
	}

	@Override
	public final void onHeaders(final String contentType, final Map headers) {
	}

	@Override
	public final void onConnection(final HttpURLConnection conn) {
		// Holds the live connection so pause and stopThread can disconnect it to break the
		// blocking request. onComplete clears it.
		connection = conn;
	}

	@Override
	public final void onComplete() {
		connection = null;
	}
	/**
	 * main thread loop - see if we may request
	 */
	@Override
	public final void run() {
		// thread runs until stopRequested is set
		while (!stopRequested) {
            // without an IP we stay idle for 10 minutes
            int sleepTime = 10 * 60 * 1000;

			// see what the current setting is
			String ip = service.tv.getActiveIp();
			// IP and port are re-read on every pass, so a changed active IP takes effect on the
			// next request.
			String port = service.tv.getPort();

            boolean ipAdressAchieved = (ip!=null?true:false);

			// if we have to wait, do so here
			synchronized (this) {

					// The loop re-checks paused after every wake. resumeThread wakes it through
					// notifyAll, while an interrupt from stopThread makes wait throw, and the
					// thread returns only if a stop was requested.
					while (paused) {
						try {
							new StringBuilder("sleeping in Thread:").append(this.getName());
							this.wait(); // switched to paused
						} catch (InterruptedException e) {
							new StringBuilder("Thread:").append(this.getName()).append(" wokenup:").append(e.getMessage());
							if (stopRequested) {
								return;
							}
						}
					}
			}
            // Without an IP no request is made, and the loop sleeps the full 10 minutes, unless
            // interrupted, before reading the IP again.
            if(ipAdressAchieved) {
                // Channel names are filled in before every request, including immediate reruns
                // after a 2xx.
                service.channelManager.fillChannelNames(service.notificationState);
                new StringBuilder("listening for TV event/notify for ip:").append(ip).append(":").append(port);

                int code = postNotification(ip, port); // blocking call

                // If stopThread disconnected the request, the loop exits here without sleeping.
                if (stopRequested) {
                    new StringBuilder("exiting from Thread:").append(this.getName());
                    break;
                }

                // Worked mapping: -100 sleeps 10 s and posts JN_TV_NOT_REACHABLE; -1 or any other
                // code below 200 sleeps 10 s; 200 to 299 reruns at once; 300 to 399 sleeps 1
                // minute; 400 to 499 sleeps 10 minutes; 500 and up sleeps 10 s.
                if (code == -100) {
                    sleepTime = 10 * 1000;
                    // report the tv as not reachable
                    EventBus.post(EventType.JN_TV_NOT_REACHABLE, service.tv);
                } else if (code < 200) {
                    sleepTime = 10 * 1000; // some error
                } else if (code < 300) {
                    // success - do rerun and do another request
                    continue;
                } else if (code < 400) {
                    sleepTime = 60 * 1000; // wait a minute
                } else if (code < 500) {
                    sleepTime = 10 * 60 * 1000; // not available -- 10 minutes
                } else {
                    sleepTime = 10 * 1000; // server error
                }
            }
			// in case we had a successfull request we are not here, in case we end up here no request
			// succeeded, so wait before the next one
			try {
				// pause and stopThread interrupt this sleep, after which the loop re-checks
				// stopRequested and the paused wait.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// woken up early by pause or stop
			}
		}
	}

	/**
	 * set the stop-requested flag
	 */
	void stopThread() {
		// The flag is set before the disconnect and interrupt so that run sees it once it wakes.
		stopRequested = true;
		if (connection != null) {
			createDisconnectTask().execute(new HttpURLConnection[]{connection});
		}
		// The interrupt wakes run from wait or sleep. If run is elsewhere, the pending interrupt
		// makes its next wait or sleep end at once.
		interrupt();
	}

	/**
	 * set pause -- don't call any further request
	 */
	void pause() {
		synchronized (this) {
			// Only the first pause disconnects and interrupts. The disconnect ends the blocking
			// request so run reaches the paused wait promptly.
			if (!paused) {
				paused = true;
				if (connection != null) {
					createDisconnectTask().execute(new HttpURLConnection[]{connection});
				}
				interrupt();
			}
		}
	}

	/**
	 * resume from pause mode
	 */
	void resumeThread() {
		// After a stop, resume does nothing, and the stop's interrupt alone lets a paused run
		// return.
		if (!stopRequested) {
			synchronized (this) {
				if (paused) {
					paused = false;
					notifyAll();
				}
			}
		}
	}

	/**
	 * indicate if we had a stop-request
	 */
	boolean stopRequested = false;
	
	/**
	 * Shared service whose notificationState the request builders read and the parsers write.
	 * ChannelPollTask and ChannelInfoListener write the same object.
	 */
	final JsonNotificationService service;
	
	/**
	 * indicate if we are in pause mode
	 */

	boolean paused = false;

	/**
	 * http connection in use -- allow for being canceled
	 */
	HttpURLConnection connection = null;
	
    
	
}
