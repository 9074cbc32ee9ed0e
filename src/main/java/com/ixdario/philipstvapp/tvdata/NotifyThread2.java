/*
 * Runs a long-polling loop against a TV's "/6/notifychange" endpoint. Each request POSTs the app's
 * current view of the TV state, built by the append methods from the manager's notificationState,
 * tvConnection and callbackHolder. The TV's JSON answer is applied back by the handle methods,
 * which overwrite the same fields and fire tvConnection notifications. Most keys are echoed in
 * both directions: version-like values such as lastCommand, tempName, tempPath, modelName,
 * lastJson and pendingJsonArray are sent unchanged until a reply replaces them. run() repeats this
 * and picks a wait from the HTTP status. The stopped and paused flags, set from outside, end or
 * suspend the loop.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.request.ChannelDbRetryRequest;
import com.ixdario.philipstvapp.request.CompanionLaunchRequest;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the polling thread and as the HttpCallback for every request it sends, so replies
 * write into the same manager state that the next request reads.
 */
final class NotifyThread2 extends Thread implements HttpCallback
{
	/**
	 * Checked at the top of each loop pass, right after each request returns, and when a paused
	 * wait is interrupted; once true, run() returns without starting another request.
	 */
	boolean stopped;
	/**
	 * Holds the connection of the request in flight: set by onConnection and cleared again by
	 * onComplete.
	 */
	HttpURLConnection connection;
	/**
	 * While true, run() blocks in wait() on this object before each request; it resumes only when
	 * notified or interrupted, and then re-checks the flag.
	 */
	boolean paused;
	/**
	 * Owner of all shared state; every append method reads from it and every handle method writes
	 * into it.
	 */
	final JsonNotificationService3 manager;
	
	/**
	 * Starts neither stopped nor paused; the name shows up in every thread log line.
	 */
	NotifyThread2(JsonNotificationService3 manager, String name)
	{
		this.stopped = false;
		this.paused = false;
		this.connection = null;
		this.manager = manager;
		this.setName(name);
	}
	
	/**
	 * Builds the "notification" body section by section and sends it with Downloader, returning
	 * its status code. If any exception escapes the building or the sending, it returns -1. Each
	 * append method catches its own JSONException, so one bad section is left out while the others
	 * are still sent.
	 */
	private int listenForTvEvents(String ip, String port)
	{
		Log.i(JsonNotificationService3.TAG, "----listenForTVEventsAndNotify(" + ip + "," + port + ")");
		int response = -1;
		// Declared outside the try so the catch block can log whatever part of the notification
		// was already built.
		final JSONObject notifyJson = new JSONObject();
		try
		{
			final JSONObject notifyObj = new JSONObject();
			this.appendContext(notifyObj);
			try
			{
				// Echoes the network/devices array that handleWowlanStateResponse last stored from
				// a reply.
				notifyObj.put("network/devices", (Object)this.manager.pendingJsonArray);
			}
			catch (JSONException e)
			{
				Log.e(JsonNotificationService3.TAG, "getTVWOWLANSupport:" + e.getMessage());
			}
			this.appendTextEntry(notifyObj);
			this.appendEpgSource(notifyObj);
			this.appendTvActivities(notifyObj);
			this.appendChannelList(notifyObj);
			try
			{
				// The ambilight block is only added when requiredNodeIds is non-empty; a null
				// modelName is sent as "". Example: nodes [a, b] with modelName null gives
				// {"version":"","nodes":["a","b"]}.
				final String version = this.manager.notificationState.modelName;
				final JSONObject objVersion = new JSONObject();
				final List<String> nodes = (List<String>)this.manager.callbackHolder.ambilightManager.requiredNodeIds;
				if (nodes != null && nodes.size() > 0)
				{
					// Locks the node list while it is copied into the JSONArray, so other code
					// that locks the same list cannot change it during the copy.
					synchronized (nodes)
					{
						final JSONArray arr = new JSONArray(nodes);
						if (version == null)
						{
							objVersion.put("version", (Object)"");
						}
						else
						{
							objVersion.put("version", (Object)version);
						}
						Log.i(JsonNotificationService3.TAG, "  appendAmbilightCurrentSettingsVersion()==> Version: " + objVersion.get("version"));
						objVersion.put("nodes", (Object)arr);
						notifyObj.put("menuitems/settings/version", (Object)objVersion);
					}
				}
			}
			catch (JSONException e)
			{
				Log.i(JsonNotificationService3.TAG, "Error while preparing appendAmbilightCurrentSettingsVersion:" + e.getMessage());
			}
			this.appendNetTvVersion(notifyObj);
			try
			{
				final JSONObject powerStateJsonObj = new JSONObject();
				// A missing power state is sent as an empty label, not dropped, so the nested
				// powerstate object always has its key.
				if (this.manager.notificationState.powerState != null)
				{
					powerStateJsonObj.put("powerstate", (Object)this.manager.notificationState.powerState.label);
				}
				else
				{
					powerStateJsonObj.put("powerstate", (Object)"");
				}
				notifyObj.put("powerstate", (Object)powerStateJsonObj);
			}
			catch (JSONException e)
			{
				Log.i(JsonNotificationService3.TAG, "error while preparing powerstate Json:" + e.getMessage());
			}
			this.appendAppVersion(notifyObj);
			this.appendCurrentActivity(notifyObj);
			appendStorageStatus(notifyObj);
			this.appendRecordingList(notifyObj);
			this.appendReminderList(notifyObj);
			this.appendInputPointer(notifyObj);
			appendCompanionLauncher(notifyObj);
			// Every section goes under the single "notification" key of the request body.
			notifyJson.put("notification", (Object)notifyObj);
			// When protocol is exactly "http", the URL always uses port 1925 and no certificate,
			// ignoring the port argument. Any other protocol, including null, uses the given port
			// and the device certificate.
			final String url = (this.manager.tvConnection.dbDevice.protocol != null && this.manager.tvConnection.dbDevice.protocol.equals("http")) ? BaseRequest.buildUrl(ip, Integer.toString(1925), "/6/notifychange", null) : BaseRequest.buildUrl(ip, port, "/6/notifychange", this.manager.tvConnection.dbDevice.certificate);
			final String jsonRequest = notifyJson.toString();
			if (jsonRequest != null)
			{
				Log.i(JsonNotificationService3.TAG, "----listenForTVEventsAndNotify()==> Post Data: " + jsonRequest.length());
			}
			final ApiRequest apiRequest = new ApiRequest(url, HttpMethod.POST, jsonRequest, (HttpCallback)this);
			apiRequest.contentType = "application/json;charset=utf-8";
			apiRequest.retryCount = 10000;
			apiRequest.timeout = 150000;
			apiRequest.cacheEnabled = false;
			// Matches the URL choice above: authentication is attached for every protocol except
			// exactly "http", so a null protocol also gets it.
			if (this.manager.tvConnection.dbDevice.protocol == null || !this.manager.tvConnection.dbDevice.protocol.equals("http"))
			{
				apiRequest.authentication = this.manager.tvConnection.dbDevice.authentication;
			}
			apiRequest.tag = this.manager.tvConnection.dbDevice.certificate;
			apiRequest.referer = this.manager.tvConnection.dbDevice.hostname;
			// The returned status code is what run() uses to choose how long to wait before the
			// next poll.
			response = Downloader.download(apiRequest);
		}
		catch (Exception e2)
		{
			// Falls through to return -1; run() treats that like any other status below 200 and
			// waits 10 seconds.
			Log.e(JsonNotificationService3.TAG, "Exception:" + e2.toString());
			try
			{
				Log.e(JsonNotificationService3.TAG, "JSONObject:" + notifyJson.get("notification"));
			}
			catch (JSONException e)
			{
				Log.e(JsonNotificationService3.TAG, "JSONException: get notification failed: " + e.toString());
			}
		}
		return response;
	}

	/**
	 * Returns the first application in callbackHolder.applications whose label contains netTvUrl,
	 * using a case-sensitive substring match. Example: "Tube" matches the label "YouTube", but
	 * "tube" does not match "YOUTUBE". Returns null when the list is null, netTvUrl is null, or
	 * nothing matches.
	 */
	private TvApplication findNetTvApplication(String netTvUrl)
	{
		final List<TvApplication> applications = (List<TvApplication>)this.manager.callbackHolder.applications;
		if (applications != null)
		{
			for (final TvApplication application : applications)
			{
				final String applicationName = application.label;
				if (netTvUrl == null || applicationName == null)
				{
					continue;
				}
				if (!applicationName.contains((CharSequence)netTvUrl))
				{
					continue;
				}
				return application;
			}
		}
		return null;
	}
	
	/**
	 * Mirrors handleTextEntryResponse. The connected flag becomes "requested" or "not requested",
	 * a null initialText is sent as "", and editor_info is only included when deviceType is
	 * non-empty.
	 */
	private JSONObject appendTextEntry(JSONObject jsonObj)
	{
		try
		{
			final JSONObject textEntryObject = new JSONObject();
			if (this.manager.notificationState.connected)
			{
				textEntryObject.put("textentry", (Object)"requested");
			}
			else
			{
				textEntryObject.put("textentry", (Object)"not requested");
			}
			if (this.manager.notificationState.initialText != null)
			{
				textEntryObject.put("initialstring", (Object)this.manager.notificationState.initialText);
			}
			else
			{
				textEntryObject.put("initialstring", (Object)"");
			}
			if (!TextUtils.isEmpty((CharSequence)this.manager.notificationState.deviceType))
			{
				textEntryObject.put("editor_info", (Object)this.manager.notificationState.deviceType);
			}
			jsonObj.put("input/textentry", (Object)textEntryObject);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing textentry Json :" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * When level1 is null, all four context keys are sent as "" even if the other levels are set.
	 * Otherwise each null level is replaced by "". Example: level1 "NetTv" with level2 null sends
	 * level2 as "".
	 */
	private JSONObject appendContext(JSONObject jsonObj)
	{
		try
		{
			final JSONObject contextObj = new JSONObject();
			if (this.manager.notificationState.level1 != null)
			{
				contextObj.put("level1", (Object)this.manager.notificationState.level1);
				if (this.manager.notificationState.level2 != null)
				{
					contextObj.put("level2", (Object)this.manager.notificationState.level2);
				}
				else
				{
					contextObj.put("level2", (Object)"");
				}
				if (this.manager.notificationState.level3 != null)
				{
					contextObj.put("level3", (Object)this.manager.notificationState.level3);
				}
				else
				{
					contextObj.put("level3", (Object)"");
				}
				if (this.manager.notificationState.data != null)
				{
					contextObj.put("data", (Object)this.manager.notificationState.data);
				}
				else
				{
					contextObj.put("data", (Object)"");
				}
			}
			else
			{
				contextObj.put("level1", (Object)"");
				contextObj.put("level2", (Object)"");
				contextObj.put("level3", (Object)"");
				contextObj.put("data", (Object)"");
			}
			jsonObj.put("context", (Object)contextObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error creating Context Json:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * The channel db JSON is cached in lastJson and only rebuilt through callbackHolder.toJson
	 * while it is null. After a reply, handleChannelList replaces it with the TV's own
	 * channeldb/tv, so later polls echo that.
	 */
	private JSONObject appendChannelList(JSONObject jsonObj)
	{
		try
		{
			if (this.manager.lastJson == null)
			{
				this.manager.lastJson = this.manager.callbackHolder.toJson(this.manager.notificationState);
			}
			jsonObj.put("channeldb/tv", (Object)this.manager.lastJson);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while creating channel List:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * authToken is sent as the channelList id and macAddress as its version, and only when
	 * authToken is set. The credentials ccid is parsed as an int. A non-numeric or null ccid
	 * throws NumberFormatException, which this catch does not handle; it reaches
	 * listenForTvEvents, which then returns -1 without sending.
	 */
	private JSONObject appendTvActivities(JSONObject jsonObj)
	{
		try
		{
			final JSONObject tvActivityObj = new JSONObject();
			if (this.manager.notificationState.authToken != null)
			{
				final JSONObject channelListObj = new JSONObject();
				channelListObj.put("id", (Object)this.manager.notificationState.authToken);
				channelListObj.put("version", (Object)this.manager.notificationState.macAddress);
				tvActivityObj.put("channelList", (Object)channelListObj);
			}
			if (this.manager.notificationState.credentials != null)
			{
				final JSONObject channelObj = new JSONObject();
				channelObj.put("name", (Object)this.manager.notificationState.credentials.getName());
				channelObj.put("preset", (Object)this.manager.notificationState.credentials.getPreset());
				channelObj.put("ccid", Integer.parseInt(this.manager.notificationState.credentials.getCcid()));
				tvActivityObj.put("channel", (Object)channelObj);
			}
			else
			{
				tvActivityObj.put("channel", (Object)new JSONObject());
			}
			jsonObj.put("activities/tv", (Object)tvActivityObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error creating tv activity:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Sends the package and class of pairingSession as the current component, or an empty object
	 * when there is none.
	 */
	private JSONObject appendCurrentActivity(JSONObject jsonObj)
	{
		try
		{
			final JSONObject tvApplicationObj = new JSONObject();
			final TvApplication applicationBroadcaster = this.manager.notificationState.pairingSession;
			if (applicationBroadcaster != null)
			{
				final JSONObject jsonComponent = new JSONObject();
				jsonComponent.put("packageName", (Object)applicationBroadcaster.packageName);
				jsonComponent.put("className", (Object)applicationBroadcaster.className);
				tvApplicationObj.put("component", (Object)jsonComponent);
			}
			jsonObj.put("activities/current", (Object)tvApplicationObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error creating tv application:" + e.getMessage());
		}
		return jsonObj;
	}
	
	private JSONObject appendAppVersion(final JSONObject jsonObj)
	{
		try
		{
			final Object outgoingVersion = this.manager.notificationState.lastCommand;
			// A null value is written as JSONObject.NULL, because org.json's put with a Java null
			// removes the key instead of sending it.
			jsonObj.put("applications/version", (outgoingVersion == null) ? JSONObject.NULL : outgoingVersion);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error creating tv application version:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Reads the version from tvConnection.settings.swVersion, not from
	 * notificationState.swVersion, which is the field handleNetTvVersion writes. A JSONException
	 * here is dropped without logging.
	 */
	private JSONObject appendNetTvVersion(final JSONObject jsonObj)
	{
		try
		{
			if (this.manager.tvConnection.settings.swVersion != null)
			{
				jsonObj.put("system/nettvversion", (Object)this.manager.tvConnection.settings.swVersion);
			}
			else
			{
				jsonObj.put("system/nettvversion", (Object)"");
			}
		}
		catch (JSONException e)
		{
		}
		return jsonObj;
	}
	
	private JSONObject appendEpgSource(JSONObject jsonObj)
	{
		try
		{
			final JSONObject objEPG = new JSONObject();
			// With no serialNumber, an empty system/epgsource object is still sent.
			if (this.manager.notificationState.serialNumber != null)
			{
				objEPG.put("epgsource", (Object)this.manager.notificationState.serialNumber);
			}
			jsonObj.put("system/epgsource", (Object)objEPG);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing textentry Json  :" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Static because it only reads Preferences. If the first put fails, it retries with "" so the
	 * key is still sent.
	 */
	private static JSONObject appendStorageStatus(JSONObject jsonObj)
	{
		try
		{
			jsonObj.put("system/storage/status", (Object)Preferences.getString(SettingKey.TV_HDD_CONNECTION_STATUS));
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, " Error while preparing textentry Json:" + e.getMessage());
			try
			{
				jsonObj.put("system/storage/status", (Object)"");
			}
			catch (JSONException e2)
			{
				e2.printStackTrace();
			}
		}
		return jsonObj;
	}
	
	private JSONObject appendRecordingList(JSONObject jsonObj)
	{
		try
		{
			// tempName is echoed as the recordings list version; onResponse compares the TV's
			// version with it to decide whether to resync recordings.
			Object outgoing = this.manager.notificationState.tempName;
			final JSONObject recordingObj = new JSONObject();
			recordingObj.put("version", (outgoing == null) ? JSONObject.NULL : outgoing);
			jsonObj.put("recordings/list", (Object)recordingObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing textentry Json:" + e.getMessage());
		}
		return jsonObj;
	}
	
	private JSONObject appendReminderList(JSONObject jsonObj)
	{
		try
		{
			// tempPath is echoed as the reminder list version; onResponse compares the TV's
			// version with it to decide whether to restart reminder notifications.
			Object outgoing = this.manager.notificationState.tempPath;
			final JSONObject reminderObj = new JSONObject();
			reminderObj.put("version", (outgoing == null) ? JSONObject.NULL : outgoing);
			jsonObj.put("reminder/list", (Object)reminderObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing textentry Json:" + e.getMessage());
		}
		return jsonObj;
	}
	
	private JSONObject appendInputPointer(JSONObject jsonObj)
	{
		try
		{
			final JSONObject inputPointerObj = new JSONObject();
			// Any mode other than the three listed is sent as "". A null mode makes this switch
			// throw NullPointerException, which ends the whole request in listenForTvEvents.
			switch (this.manager.notificationState.mode)
			{
				case ENABLED:
				{
					inputPointerObj.put("status", (Object)"enabled");
					break;
				}
				case DISABLED:
				{
					inputPointerObj.put("status", (Object)"disabled");
					break;
				}
				case VISIBLE:
				{
					inputPointerObj.put("status", (Object)"visible");
					break;
				}
				default:
				{
					inputPointerObj.put("status", (Object)"");
					break;
				}
			}
			jsonObj.put("input/pointer", (Object)inputPointerObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing input/pointer Json:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Sends this device's id with the message id stored by the last handleCompanionLauncher, so
	 * the TV can tell which message the app has already seen.
	 */
	private static JSONObject appendCompanionLauncher(final JSONObject jsonObj)
	{
		try
		{
			final JSONObject companionLauncherObj = new JSONObject();
			companionLauncherObj.put("device_id", (Object)AppUtils.getDeviceId());
			companionLauncherObj.put("msg_id", (Object)Preferences.getString(SettingKey.XTV_MESSAGE_ID));
			jsonObj.put("companionlauncher", (Object)companionLauncherObj);
		}
		catch (JSONException e)
		{
			Log.e(JsonNotificationService3.TAG, "Error while preparing companionlauncher Json:" + e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Returns true whenever the input/pointer object and its status can be read, even if the
	 * status is empty. An unknown non-empty status leaves mode as it was but still fires
	 * notifyMousePointerChanged.
	 */
	private boolean handleInputPointerJson(final JSONObject jsonObjects)
	{
		boolean success = false;
		try
		{
			if (jsonObjects != null)
			{
				final JSONObject mousePointer = (JSONObject)jsonObjects.get("input/pointer");
				final String mousePointerState = mousePointer.getString("status");
				if (!TextUtils.isEmpty((CharSequence)mousePointerState))
				{
					if (mousePointerState.equalsIgnoreCase("disabled"))
					{
						this.manager.notificationState.mode = ViewState.DISABLED;
					}
					else if (mousePointerState.equalsIgnoreCase("enabled"))
					{
						this.manager.notificationState.mode = ViewState.ENABLED;
					}
					else if (mousePointerState.equalsIgnoreCase("visible"))
					{
						this.manager.notificationState.mode = ViewState.VISIBLE;
					}
					this.manager.tvConnection.notifyMousePointerChanged();
				}
				success = true;
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleInputPointerJson()==> No response for InputPointer " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * msg_id is stored before the device check, so it is remembered even when the message targets
	 * another device. A CompanionLaunchRequest is only sent when both ids are non-empty, device_id
	 * equals this device's id ignoring case, and AppEngine exists.
	 */
	private boolean handleCompanionLauncher(final JSONObject jsonObjects)
	{
		boolean success = false;
		if (jsonObjects != null)
		{
			try
			{
				final JSONObject jsonObject = (JSONObject)jsonObjects.get("companionlauncher");
				final String deviceId = jsonObject.getString("device_id");
				final String msgId = jsonObject.getString("msg_id");
				Preferences.putString(SettingKey.XTV_MESSAGE_ID, msgId);
				if (!TextUtils.isEmpty((CharSequence)deviceId) && !TextUtils.isEmpty((CharSequence)msgId) && deviceId.equalsIgnoreCase(AppUtils.getDeviceId()) && AppEngine.getInstance() != null)
				{
					final AppDevice device = AppEngine.getInstance().selectedDevice;
					new CompanionLaunchRequest(device, msgId, new LauncherNotificationListener(this)).send();
				}
				success = true;
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleCompanionLauncher()==> " + e.getMessage());
			}
		}
		return success;
	}
	
	/**
	 * connected becomes true only for the exact string "requested". initialstring and editor_info
	 * overwrite the stored values only when present, so keys left out keep their old values.
	 * Keyboard listeners are notified on every parsed entry.
	 */
	private boolean handleTextEntryResponse(final JSONObject jsonObjects)
	{
		boolean success = false;
		if (jsonObjects != null)
		{
			try
			{
				final JSONObject textEntry = (JSONObject)jsonObjects.get("input/textentry");
				if (textEntry != null)
				{
					final String requested = textEntry.getString("textentry");
					this.manager.notificationState.connected = requested.equals("requested");
					if (textEntry.has("initialstring"))
					{
						Log.i(JsonNotificationService3.TAG, "intialstring is " + textEntry.getString("initialstring"));
						this.manager.notificationState.initialText = textEntry.getString("initialstring");
					}
					if (textEntry.has("editor_info"))
					{
						this.manager.notificationState.deviceType = textEntry.getString("editor_info");
					}
					this.manager.tvConnection.notifyKeyboardChanged();
					success = true;
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleTextEntryResponse()==> " + e.getMessage());
			}
		}
		return success;
	}
	
	private boolean handleAppVersionResponse(final JSONObject jsonObjects)
	{
		boolean success = false;
		if (jsonObjects != null)
		{
			try
			{
				final Object value = jsonObjects.get("applications/version");
				// A JSON null becomes a Java null, so appendAppVersion sends JSONObject.NULL again
				// on the next poll.
				final String applicationVersion = value == JSONObject.NULL ? null : (String)value;
				this.manager.notificationState.lastCommand = applicationVersion;
				if (this.manager.notificationState != null)
				{
					success = true;
					this.manager.tvConnection.notifyAppVersionChanged();
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleAppVersionResponse()==> " + e.getMessage());
			}
		}
		return success;
	}
	
	/**
	 * Maps the label through PowerState.fromLabel, then fires the power notification followed by
	 * the context notification.
	 */
	private boolean handlePowerStateResponse(final JSONObject jsonObjects)
	{
		boolean success = false;
		try
		{
			final JSONObject powerState = (JSONObject)jsonObjects.get("powerstate");
			if (powerState != null)
			{
				Log.i(JsonNotificationService3.TAG, "  handlePowerStateResponse()==> Power State: " + powerState.getString("powerstate"));
				this.manager.notificationState.setPowerState(PowerState.fromLabel(powerState.getString("powerstate")));
				success = true;
				this.manager.tvConnection.notifyPowerChanged();
				this.manager.tvConnection.notifyContextChanged();
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handlePowerStateResponse()==> " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Picks the first device whose wake-on-lan is exactly "Enabled" and that has a non-empty ip
	 * and a non-blank mac. Example: for [{"wake-on-lan":"Disabled"},
	 * {"wake-on-lan":"Enabled","ip":"a","mac":"b"}], config becomes (b, a). When no entry
	 * qualifies, config is set to null. When the key is absent, nothing changes.
	 */
	private void handleWowlanStateResponse(final JSONObject jsonObjects)
	{
		final JSONArray jsonArray = jsonObjects.optJSONArray("network/devices");
		if (jsonArray != null)
		{
			KeyValuePair wwlanDetails = null;
			for (int i = 0, length = jsonArray.length(); i < length; ++i)
			{
				JSONObject jsonObject = null;
				try
				{
					jsonObject = (JSONObject)jsonArray.get(i);
				}
				catch (JSONException e)
				{
					Log.d(JsonNotificationService3.TAG, "    handleWowlanStateResponse()==> " + e.getMessage());
				}
				if (jsonObject != null)
				{
					// optString returns "" for missing keys, so the length checks, not the null
					// checks, are what reject entries without an ip or mac.
					final String wowlanStatus = jsonObject.optString("wake-on-lan");
					final String ip = jsonObject.optString("ip");
					if (wowlanStatus != null && wowlanStatus.equals("Enabled") && ip != null && ip.length() > 0)
					{
						final String mac = jsonObject.optString("mac");
						if (mac != null && mac.trim().length() > 0)
						{
							Log.d(JsonNotificationService3.TAG, "    handleWowlanStateResponse()==> new WwlanDetails(" + mac + "," + ip + ")");
							wwlanDetails = new KeyValuePair(mac, ip);
							break;
						}
					}
				}
			}
			if (wwlanDetails != null)
			{
				Log.d(JsonNotificationService3.TAG, "    handleWowlanStateResponse()==> Current MAC " + wwlanDetails.key);
			}
			this.manager.notificationState.config = wwlanDetails;
			// The whole array is kept and sent back unchanged as network/devices on the next
			// request.
			this.manager.pendingJsonArray = jsonArray;
			this.manager.tvConnection.setDefaultIp();
		}
	}
	
	/**
	 * All four context keys must be present; if any is missing, getString throws before anything
	 * is stored. Returns true only when the mapped screen differs from the stored status,
	 * including for the two ignored DLNA states, which are not stored.
	 */
	private boolean handleContext(final JSONObject jsonObjects)
	{
		boolean success = false;
		try
		{
			final JSONObject context = (JSONObject)jsonObjects.get("context");
			if (context != null)
			{
				final String token = context.getString("level1");
				final String pinCode = context.getString("level2");
				final String apiKey = context.getString("level3");
				final String deviceId = context.getString("data");
				Log.i(JsonNotificationService3.TAG, "  handleContext()==> States " + token + " " + pinCode + " " + apiKey + " " + deviceId);
				this.manager.notificationState.level1 = token;
				this.manager.notificationState.level2 = pinCode;
				this.manager.notificationState.level3 = apiKey;
				this.manager.notificationState.data = deviceId;
				ScreenId newState = JsonNotificationService3.mapTvContext(token, pinCode, apiKey, deviceId);
				if (ScreenId.TAD_PVR == newState)
				{
					// When the device features are unknown (null), TAD_PVR is kept as it is.
					final TvFeatures deviceFeatures = this.manager.tvConnection.getAuthSettings();
					if (deviceFeatures != null && !deviceFeatures.hasDeviceType(DeviceType.DMS_TAD))
					{
						// without TAD support the TV context is treated as plain PVR
						newState = ScreenId.PVR;
					}
				}
				TvApplication netTvApp = null;
				// Both checks ignore case, so "NETTV" and "BrowseState" also match; level3 is then
				// used as the label substring. In every other context, pairingSession is cleared
				// to null.
				if ("NetTv".equalsIgnoreCase(token) && "browsestate".equalsIgnoreCase(pinCode))
				{
					netTvApp = this.findNetTvApplication(apiKey);
					Log.d(JsonNotificationService3.TAG, "getCurrentNetTVApplication: netTvApp:" + netTvApp);
				}
				Log.i(JsonNotificationService3.TAG, "NotificationServiceV6()==> setCurrentApplication " + netTvApp);
				this.manager.notificationState.pairingSession = netTvApp;
				final boolean contextChanged = this.manager.notificationState == null || !this.manager.notificationState.status.equals(newState);
				if (contextChanged)
				{
					// These two DLNA screens never replace the stored status, so listeners keep
					// seeing the previous context.
					if (newState == ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING || newState == ScreenId.BROWSEDLNA_PLAYSTATE_DMP)
					{
						Log.d(JsonNotificationService3.TAG, "ignoring : " + newState);
					}
					else
					{
						if (this.manager.notificationState.status != newState)
						{
							Log.i(JsonNotificationService3.TAG, "  handleContext() called, state:" + newState);
							this.manager.notificationState.status = newState;
							this.manager.tvConnection.notifyContextChanged();
						}
					}
					success = true;
				}
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleContext()==> CONTEXT not present: " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Stores the serial value and asks tvConnection to refresh the EPG source; fails without
	 * changes when the key or its epgsource field is missing.
	 */
	private boolean handleEpgSource(final JSONObject jsonObjects)
	{
		boolean success = false;
		try
		{
			final JSONObject epgSource = (JSONObject)jsonObjects.get("system/epgsource");
			if (epgSource != null)
			{
				final String serialValue = epgSource.getString("epgsource");
				this.manager.notificationState.serialNumber = serialValue;
				this.manager.tvConnection.updateEpgSource();
				success = true;
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleEpgSource()==> EPGSOURCE not present: " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * The value is stored in notificationState.swVersion before updateNettvVersion is called.
	 */
	private boolean handleNetTvVersion(final JSONObject jsonObjects)
	{
		boolean status = false;
		try
		{
			final String netTvVersionString = jsonObjects.getString("system/nettvversion");
			if (netTvVersionString != null)
			{
				this.manager.notificationState.swVersion = netTvVersionString;
				this.manager.tvConnection.updateNettvVersion();
				status = true;
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleNetTVVersion()==> " + e.getMessage());
		}
		return status;
	}
	
	/**
	 * The channel list is replaced only when parseChannelDbResponse returns 0. lastJson is
	 * replaced even when parsing fails, so the next request echoes the TV's channeldb/tv either
	 * way.
	 */
	private boolean handleChannelList(final JSONObject jsonObjects)
	{
		boolean success = false;
		final List<Channel> mChannelDBList = new ArrayList<Channel>();
		try
		{
			final JSONObject channelList = jsonObjects.getJSONObject("channeldb/tv");
			final int updateChannelStatus = ChannelDbRetryRequest.parseChannelDbResponse(channelList, mChannelDBList);
			if (updateChannelStatus == 0)
			{
				this.manager.callbackHolder.setChannelList(mChannelDBList);
				success = true;
			}
			this.manager.lastJson = channelList;
			Log.d(JsonNotificationService3.TAG, "  handleChannelList()==> mChannelDBList:" + this.manager.lastJson);
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleChannelList()==>" + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Reads the current channel, then the channelList id and version. Returns false only when
	 * activities/tv is missing or not an object. Once that object exists, the result is true, even
	 * if the channel or channelList parts fail to parse.
	 */
	private boolean handleTvActivities(final JSONObject jsonObjects)
	{
		boolean success = true;
		boolean returnValue = false;
		JSONObject tvActivitiesObj = null;
		try
		{
			Log.i(JsonNotificationService3.TAG, "  notification V6 for device: " + this.manager.tvConnection);
			tvActivitiesObj = jsonObjects.getJSONObject("activities/tv");
			returnValue = true;
			final JSONObject channelObject = tvActivitiesObj.getJSONObject("channel");
			String presetValue = null;
			// The preset is read as a string or an int, depending on features.presetAsString.
			// Without a dbDevice or features, the preset stays null.
			if (this.manager.tvConnection.dbDevice != null && this.manager.tvConnection.dbDevice.features != null)
			{
				if (this.manager.tvConnection.dbDevice.features.presetAsString)
				{
					presetValue = channelObject.getString("preset");
				}
				else
				{
					presetValue = String.valueOf(channelObject.getInt("preset"));
				}
			}
			// ccid is read as an int and turned back into a string. Example: 501 becomes "501", so
			// a string-valued ccid from the TV fails this read.
			final Channel channel = new Channel(Integer.toString(channelObject.getInt("ccid")), presetValue, channelObject.getString("name"));
			this.manager.notificationState.credentials = channel;
		}
		catch (JSONException e2)
		{
			Log.d(JsonNotificationService3.TAG, "  handleTVActivities()==> " + e2.getMessage());
		}
		try
		{
			if (tvActivitiesObj != null)
			{
				final JSONObject currentChannelJson = tvActivitiesObj.getJSONObject("channelList");
				// notifyChannelChanged is only reached when both channelList fields are read.
				this.manager.notificationState.authToken = currentChannelJson.getString("id");
				Log.d(JsonNotificationService3.TAG, "  handleTVActivities()==> CurrentChannelType: " + this.manager.notificationState.authToken);
				this.manager.notificationState.macAddress = currentChannelJson.getString("version");
				this.manager.tvConnection.notifyChannelChanged();
				success = true;
				return success;
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleTVActivities()==> " + e.getMessage());
			return success;
		}
		success = returnValue;
		return success;
	}
	
	/**
	 * Returns true whenever activities/current is an object. When a component is present and its
	 * package or class differs from pairingSession, the matching application is looked up by exact
	 * package and class. The application-changed notification fires for every component received.
	 */
	private boolean handleTvCurrentActivity(final JSONObject jsonObject)
	{
		boolean success = false;
		try
		{
			final JSONObject currentActivity = jsonObject.getJSONObject("activities/current");
			success = true;
			final JSONObject componentObject = currentActivity.optJSONObject("component");
			if (componentObject != null)
			{
				final String packageName = componentObject.optString("packageName");
				final String className = componentObject.optString("className");
				final TvApplication oldApp = this.manager.notificationState.pairingSession;
				boolean hasChanged = false;
				if (oldApp != null)
				{
					final boolean isPackageNameTheSame = TextUtils.equals((CharSequence)oldApp.packageName, (CharSequence)packageName);
					final boolean isPackageClassNameameTheSame = TextUtils.equals((CharSequence)oldApp.className, (CharSequence)className);
					if (isPackageNameTheSame && isPackageClassNameameTheSame)
					{
						hasChanged = false;
					}
					else
					{
						hasChanged = true;
					}
				}
				else
				{
					hasChanged = true;
				}
				if (hasChanged)
				{
					final List<TvApplication> applications = (List<TvApplication>)this.manager.callbackHolder.applications;
					TvApplication application = null;
					if (applications != null)
					{
						for (final TvApplication app : applications)
						{
							final String appPackageName = app.packageName;
							final String appClassName = app.className;
							if (appPackageName != null && appPackageName.equals(packageName) && appClassName != null && appClassName.equals(className))
							{
								application = app;
								break;
							}
						}
					}
					if (application == null)
					{
						// When no known application matches, a placeholder is stored so
						// pairingSession still carries the package and class reported by the TV.
						application = new TvApplication(null, packageName, className, null, -1, null, "unknown");
					}
					this.manager.notificationState.pairingSession = application;
				}
				else
				{
					this.manager.notificationState.pairingSession = null;
				}
				this.manager.tvConnection.notifyApplicationChanged();
			}
		}
		catch (JSONException e)
		{
			Log.d(JsonNotificationService3.TAG, "  handleTVCurrentActivity()==> " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Creates a DisconnectTask3 bound to this thread; the task is returned, not started.
	 */
	final AsyncTask newTask()
	{
		return new DisconnectTask3(this);
	}
	
	@Override
	public final void onHttpError(final int code, final String message)
	{
		Log.e(JsonNotificationService3.TAG, "onError()==>" + code + " " + message);
		// Only a 403 on a connection using manual auth switches it to digest auth and posts
		// TV_PAIRING_REQUIRED; every other error is only logged.
		if (code == 403 && this.manager.tvConnection != null && this.manager.tvConnection.usesManualAuth())
		{
			this.manager.tvConnection.setDigestAuth();
			EventBus.post(EventType.TV_PAIRING_REQUIRED, this.manager.tvConnection);
		}
	}
	
	/**
	 * Applies every section of the TV's reply in a fixed order; an unreadable or empty body
	 * changes nothing. handleContext runs before handleTvCurrentActivity, so an activities/current
	 * component in the same reply can replace the pairingSession that handleContext just set.
	 */
	@Override
	public final void onResponse(final InputStream input, final HttpResponse response)
	{
		final JSONObject jsonResponse = AppUtils.readJson(input);
		if (jsonResponse != null)
		{
			Log.d(JsonNotificationService3.TAG, jsonResponse.toString().length() + "/" + jsonResponse.toString());
			this.handleTextEntryResponse(jsonResponse);
			this.handlePowerStateResponse(jsonResponse);
			this.handleTvActivities(jsonResponse);
			this.handleWowlanStateResponse(jsonResponse);
			this.handleContext(jsonResponse);
			this.handleEpgSource(jsonResponse);
			this.handleNetTvVersion(jsonResponse);
			this.handleChannelList(jsonResponse);
			this.handleAppVersionResponse(jsonResponse);
			this.handleTvCurrentActivity(jsonResponse);
			try
			{
				final String currentVersion = this.manager.notificationState.modelName;
				final JSONObject ambilightVesrsion = jsonResponse.getJSONObject("menuitems/settings/version");
				final String notifiedVersion = ambilightVesrsion.getString("version");
				// The ambilight version is compared ignoring case. On change, it updates both the
				// AppDevice current version and modelName, which the next request sends back.
				if (currentVersion == null || !currentVersion.equalsIgnoreCase(notifiedVersion))
				{
					AppDevice.setCurrentVersion(notifiedVersion);
					this.manager.notificationState.modelName = notifiedVersion;
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleAmbilightCurrentSettingsVersion()==> " + e.getMessage());
			}
			try
			{
				// The status is stored only when the key is present, and appendStorageStatus then
				// echoes it. Each reply whose status is "removed" posts HARD_DISK_NOT_CONNECTED
				// again.
				if (jsonResponse.has("system/storage/status"))
				{
					final String storageConnectionStatus = jsonResponse.getString("system/storage/status");
					Preferences.putString(SettingKey.TV_HDD_CONNECTION_STATUS, storageConnectionStatus);
					if (!TextUtils.isEmpty((CharSequence)storageConnectionStatus) && storageConnectionStatus.equalsIgnoreCase("removed"))
					{
						EventBus.post(EventType.HARD_DISK_NOT_CONNECTED);
					}
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleStoragePresence()==> While parsing application " + e.getMessage());
			}
			try
			{
				final String lastVersion = this.manager.notificationState.tempName;
				final JSONObject jsonList = jsonResponse.getJSONObject("recordings/list");
				final String version = jsonList.getString("version");
				Log.d(JsonNotificationService3.TAG, "  handleRecordingListChange()==> jsonList" + jsonList.length());
				// tempName is updated even when AppEngine or its scheduler is absent, so a skipped
				// sync is not retried for the same version.
				if (version != null && !version.equalsIgnoreCase(lastVersion))
				{
					final AppEngine appEngine = AppEngine.getInstance();
					if (appEngine != null && appEngine.recordingScheduler != null)
					{
						appEngine.recordingScheduler.syncRecordings();
					}
					this.manager.notificationState.tempName = version;
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "  handleRecordingListChange()==> While parsing application " + e.getMessage());
			}
			try
			{
				final String lastVersion = this.manager.notificationState.tempPath;
				final JSONObject jsonReminder = jsonResponse.getJSONObject("reminder/list");
				final String version = jsonReminder.getString("version");
				Log.d(JsonNotificationService3.TAG, "handleReminderListChange()==> jsonList" + jsonReminder.length());
				// tempPath is updated even when no notifier exists, so that version will not
				// trigger notifications on a later reply.
				if (version != null && !version.equalsIgnoreCase(lastVersion))
				{
					final AppEngine appEngine = AppEngine.getInstance();
					if (appEngine != null && appEngine.recordingNotifier != null)
					{
						appEngine.recordingNotifier.startNotifications();
					}
					this.manager.notificationState.tempPath = version;
				}
			}
			catch (JSONException e)
			{
				Log.d(JsonNotificationService3.TAG, "handleReminderListChange()==> While parsing application " + e.getMessage());
			}
			// Input pointer and companion launcher are handled last, after all versioned sections.
			this.handleInputPointerJson(jsonResponse);
			this.handleCompanionLauncher(jsonResponse);
		}
	}
	
	@Override
	public final void onHeaders(final String headerField, final Map response)
	{
	}
	
	@Override
	public final void onConnection(final HttpURLConnection connection)
	{
		// Keeps the live connection for as long as the request runs.
		this.connection = connection;
	}
	
	@Override
	public final void onComplete()
	{
		this.connection = null;
	}
	
	@Override
	public final void run()
	{
		Log.i(JsonNotificationService3.TAG, "Thread:" + this.getName());
		while (!this.stopped)
		{
			// ip and port are read before the pause check, so after resuming, the first request
			// uses the address read before the thread paused.
			final String ip = this.manager.tvConnection.getActiveIp();
			final String port = this.manager.tvConnection.getPort();
			synchronized (this)
			{
				while (this.paused)
				{
					try
					{
						Log.d(JsonNotificationService3.TAG, "sleeping in Thread:" + this.getName());
						this.wait();
					}
					catch (InterruptedException e)
					{
						Log.i(JsonNotificationService3.TAG, "Thread:" + this.getName() + " wokenup:" + e.getMessage());
						if (this.stopped)
						{
							return;
						}
					}
				}
			}
			long nextTime;
			if (ip != null)
			{
				// Refreshes channel names in the shared state before each request is built.
				this.manager.callbackHolder.fillChannelNames(this.manager.notificationState);
				Log.i(JsonNotificationService3.TAG, "listening for TV event/notify for ==> " + ip + ":" + port);
				final int statusCode = this.listenForTvEvents(ip, port);
				// Stopping takes effect as soon as the blocking request returns, without applying
				// any wait.
				if (this.stopped)
				{
					Log.i(JsonNotificationService3.TAG, "exiting from Thread:" + this.getName());
					break;
				}
				// Status -100 is treated as the TV being unreachable: an event is posted and the
				// next poll waits 10 seconds. 3xx waits 60 seconds. 4xx, 5xx and anything below
				// 200, including the -1 from a failed request, wait 10 seconds.
				if (statusCode == -100)
				{
					EventBus.post(EventType.JN_TV_NOT_REACHABLE, this.manager.tvConnection);
					nextTime = 10000L;
				}
				else if (statusCode >= 200)
				{
					// a 2xx answer means the TV is listening, so poll again at once
					if (statusCode < 300)
					{
						// Skips the sleep, so the next loop pass re-reads the address and
						// immediately sends a new request.
						continue;
					}
					if (statusCode < 400)
					{
						nextTime = 60000L;
					}
					else if (statusCode < 500)
					{
						nextTime = 10000L;
					}
					else
					{
						nextTime = 10000L;
					}
				}
				else
				{
					nextTime = 10000L;
				}
			}
			else
			{
				// With no active ip, nothing is sent, and the thread checks again after 600
				// seconds.
				nextTime = 600000L;
			}
			try
			{
				// An interrupt only cuts the sleep short; the loop then re-checks stopped before
				// doing anything else.
				Thread.sleep(nextTime);
			}
			catch (InterruptedException e2)
			{
			}
		}
	}
}
