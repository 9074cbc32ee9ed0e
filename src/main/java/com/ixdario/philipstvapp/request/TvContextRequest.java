/*
 * Fetches the TV's context, stores level1, level2, level3 and data in the device settings, and
 * maps them to a ScreenId. level1 names the activity. level2 and level3 refine it, through
 * resolveState for broadcast-like sources or inline checks for the rest. An empty or "NA" level1
 * is resolved from level2 and level3 as home, setup or unknown. When the state changes,
 * settings.status is updated and notifyContextChanged is called; a failed request calls onComplete
 * instead.
 */
package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.CompletionListener;
import com.ixdario.philipstvapp.tvdata.ContextQuery;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.tvdata.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class TVContextRequest.<br/>
 * Request to get the current context from TV.
 */
public class TvContextRequest extends BaseRequest implements ContextQuery {
	
	/** The Constant TAG. */
	private static final String TAG = TvContextRequest.class.getSimpleName();
	
	/** The callback. */
	private final CompletionListener callback;
	
	/** The connection. */
	private AppDevice connection;
	
	/**
	 * Instantiates a new TV context request.
	 *
	 * @param connection the connection
	 * @param listener the listener
	 */
	public TvContextRequest(AppDevice connection, final CompletionListener listener) {
		super(connection);
		this.path = "/" + connection.dbDevice.apiVersion + "/context";
		this.connection = connection;
		this.callback = listener;
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}
	
	/**
	 * Resolve state.
	 *
	 * @param level2 the level2
	 * @param level3 the level3
	 * @return the screen id
	 */
	private static ScreenId resolveState(String level2, String level3) {
		// Any level2 other than "Playstate" or "options" leaves WATCH_BC. For example
		// ("playstate", "x") gives WATCH_BC_PLAYSTATE, and ("Playstate", "recording_foreground")
		// gives WATCH_BC_RECORDINGSTATE. level3 is dereferenced, so it must be non-null.
		ScreenId state = ScreenId.WATCH_BC;
		if ("Playstate".equalsIgnoreCase(level2)) {
			state = ScreenId.WATCH_BC_PLAYSTATE;
			if (level3.equalsIgnoreCase("recording_foreground")) {
				state = ScreenId.WATCH_BC_RECORDINGSTATE;
			}
		} else if ("options".equalsIgnoreCase(level2)) {
			state = ScreenId.WATCH_BC_OPTIONS;
		}
		
		return state;
	}
	
	@Override
	protected void handleResponse() {
		
		if (responseInfo.received) {
			if (responseInfo.json != null) {
				Log.v(TAG, "TV current context " + responseInfo.json);
				final DeviceInfo fields = connection.settings;
				final JSONObject jobj = responseInfo.json;
				try {
					// All four keys are required; a missing one throws before anything is stored,
					// leaving settings and status unchanged.
					String level1 = jobj.getString("level1");
					String level2 = jobj.getString("level2");
					String level3 = jobj.getString("level3");
					String level4 = jobj.getString("data");
					Log.d(TAG, "  handleContext()==> States " + level1 + " " + level2 + " " + level3 + " " + level4);
					// The raw levels are stored before mapping, so they update even when the
					// resulting state is ignored below.
					fields.level1 = level1;
					fields.level2 = level2;
					fields.level3 = level3;
					fields.data = level4;
					
					ScreenId state = ScreenId.NA_NA;
					// All matches ignore case; an empty or "NA" level1 is resolved from level2 and
					// level3 in the else branch.
					if (!"".equals(level1) && !"NA".equalsIgnoreCase(level1)) {
						if ("WatchTv".equalsIgnoreCase(level1)) {
							state = resolveState(level2, level3);
						} else if ("WatchSatellite".equalsIgnoreCase(level1)) {
							state = resolveState(level2, level3);
						} else if ("WatchExtension".equalsIgnoreCase(level1)) {
							state = ScreenId.WATCHEXT;
							if ("Playstate".equalsIgnoreCase(level2)) {
								state = ScreenId.WATCHEXT_PLAYSTATE;
							} else if ("options".equalsIgnoreCase(level2)) {
								state = ScreenId.WATCHEXT_OPTIONS;
							}
						} else if ("Epg".equalsIgnoreCase(level1)) {
							state = ScreenId.EPG;
						} else if ("NetTv".equalsIgnoreCase(level1)) {
							// NetTv defaults to NETTV_BROWSESTATE. Playstate gives NETTV, and
							// browsestate with level3 "vod" gives NETTV_VOD. Browsestate with
							// "CUTV" or "tod" gives NETTV_ONLINETV.
							state = ScreenId.NETTV_BROWSESTATE;
							if ("Playstate".equalsIgnoreCase(level2)) {
								state = ScreenId.NETTV;
							} else if ("browsestate".equalsIgnoreCase(level2)) {
								if ("vod".equalsIgnoreCase(level3)) {
									state = ScreenId.NETTV_VOD;
								} else if ("CUTV".equalsIgnoreCase(level3) || "tod".equalsIgnoreCase(level3)) {
									state = ScreenId.NETTV_ONLINETV;
								}
							}
						} else if ("Netflix".equalsIgnoreCase(level1)) {
							// Netflix falls back to NETTV when level2 is neither Playstate nor
							// browsestate.
							state = ScreenId.NETTV;
							if ("Playstate".equalsIgnoreCase(level2)) {
								state = ScreenId.NETFLIX_PLAYSTATE;
							} else if ("browsestate".equalsIgnoreCase(level2)) {
								state = ScreenId.NETFLIX_BROWSESTATE;
							}
						} else if ("Skype".equalsIgnoreCase(level1)) {
							state = ScreenId.SKYPE;
						} else if ("BrowseUsb".equalsIgnoreCase(level1)) {
							state = ScreenId.BROWSEUSB_BROWSESTATE;
							if ("Playstate".equalsIgnoreCase(level2)) {
								state = ScreenId.BROWSEUSB_PLAYSTATE;
							} else if ("browsestate".equalsIgnoreCase(level2)) {
								state = ScreenId.BROWSEUSB_BROWSESTATE;
							}
						} else if ("BrowseDlna".equalsIgnoreCase(level1)) {
							state = ScreenId.BROWSEDLNA_BROWSESTATE;
							if ("Playstate".equalsIgnoreCase(level2)) {
								// For DLNA playback the data field picks the variant: "DMP", "DMR
								// Loading", or any other value for BROWSEDLNA_PLAYSTATE.
								if (level4.equalsIgnoreCase("DMP")) {
									state = ScreenId.BROWSEDLNA_PLAYSTATE_DMP;
								} else if (level4.equalsIgnoreCase("DMR Loading")) {
									state = ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
								} else {
									state = ScreenId.BROWSEDLNA_PLAYSTATE;
								}
							} else if ("browsestate".equalsIgnoreCase(level2)) {
								state = ScreenId.BROWSEDLNA_BROWSESTATE;
							}
						} else if ("Teletext".equalsIgnoreCase(level1)) {
							state = ScreenId.TELETEXT;
						} else if ("PVR".equalsIgnoreCase(level1)) {
							state = ScreenId.TAD_PVR;
							if ("Playstate".equalsIgnoreCase(level2)) {
								state = ScreenId.TAD_PVR;
							}
						} else if ("WatchVirtualSource".equalsIgnoreCase(level1)) {
							state = resolveState(level2, level3);
                        } else {
							state = ScreenId.NA_NA;
						}
					} else {
						state = ScreenId.NA_NA;
						// For example level1 "NA", level2 "Home", level3 "apps_section" gives APP;
						// any other level3 under Home gives DASHBOARD.
						if ("Home".equalsIgnoreCase(level2)) {
							if ("apps_section".equalsIgnoreCase(level3)) {
								state = ScreenId.APP;
							} else {
								state = ScreenId.DASHBOARD;
							}
						} else if ("Setup Menu".equalsIgnoreCase(level2) || "Setup_Menu".equalsIgnoreCase(level2)) {
							// A level3 that contains either installation word, such as
							// "x_channel_installation", gives INSTALLATION; all other setup pages
							// give SETTINGS. An unrecognised level2 stays NA_NA.
							if ("channel_installation".equalsIgnoreCase(level3) || "satellite_installation".equalsIgnoreCase(level3)
								|| level3.contains("channel_installation") || level3.contains("satellite_installation")) {
								state = ScreenId.INSTALLATION;
							} else {
								state = ScreenId.SETTINGS;
								
							}
						} else if ("NA".equalsIgnoreCase(level2)) {
							state = ScreenId.NA_NA;
						}
					}
					
					Log.d(TAG, "    ----TVCONTEXT " + state.name());
					
					// BROWSEDLNA_PLAYSTATE_DMR_LOADING and BROWSEDLNA_PLAYSTATE_DMP are NOT UPDATED
					if (state == ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING || state == ScreenId.BROWSEDLNA_PLAYSTATE_DMP) {
						Log.d(TAG, "ignoring : " + state);
					} else if (fields.status != state) {
						fields.status = state;
						Log.d(TAG, "  handleContext() called, state:" + state);
						connection.notifyContextChanged();
					}
				} catch (JSONException e) {
					Log.d(TAG, "  handleContext()==> CONTEXT not present: " + e.getMessage());
				}
			}
		} else {
			// Only the failure path reaches the CompletionListener; successful replies report
			// through notifyContextChanged.
			callback.onComplete();
		}
		
	}
	
}
