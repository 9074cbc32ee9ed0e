/*
 * Java front end for a native UPnP/DLNA control point: private native methods do the protocol
 * work, and the public lower-camel-case methods call them and add logging, state checks and some
 * value handling. Most public methods act only after startCP has set the started flag and return
 * -1, null or false before that; stopCP clears the flag again. getProtocolInfo and browse call
 * their native method again when it fails. setVolume and getVolume convert between a 0..60 PTA
 * volume scale and a 0..100 TV scale through two lookup tables. Event callbacks are passed on to
 * at most one registered listener.
 */
package com.ixdario.upnp;

import com.ixdario.upnp.log.Alog;

public class UPnPControlPoint implements IUPnPControlPointEvents, IUPnPControlPointRUIPM {
	
	private static final String TAG = UPnPControlPoint.class.getSimpleName();
	/**
	 * Holds only one listener: addUPnPEventListener replaces any earlier one, and while it is null
	 * the callbacks below drop their events.
	 */
	private IUPnPControlPointEvents eventlistener;
	/**
	 * True only after StartCP returned true and until stopCP runs. It is a plain field with no
	 * volatile or synchronized access.
	 */
	private boolean started;
	/**
	 * Bounds of the PTA scale (0..60) and the TV scale (0..100). setVolume clamps PTA input to the
	 * first pair and getVolume clamps TV readings to the second, so every table index stays in
	 * range.
	 */
	private static final int minVolumeFromPTA = 0;
	private static final int minVolumeFromTV = 0;
	private static final int maxVolumeFromPTA = 60;
	private static final int maxVolumeFromTV = 100;
	/**
	 * Total attempts, counting the first call: getProtocolInfo and browse call once, then retry
	 * for i = 2..4, so the native method runs at most 4 times.
	 */
	private static final int maxRetryTimes = 4;
	
	
	/**
	 * Index is a PTA step from 0 to 60 and the value is the highest TV volume that maps to that
	 * step. getVolume searches for the i with table[i] < tv <= table[i+1] and answers i+1.
	 * Example: TV 49 lies between table[29]=48 and table[30]=50, so it gives PTA 30. The table
	 * must stay ascending with 61 entries, which is maxVolumeFromPTA + 1.
	 */
	private static final int[] volumeFromTVConvertToPTA = {
		0,  1,  3,  5,  6 , 8 ,  10,  11,  13,  15, 
		16, 18, 20, 21, 23, 25,  26,  28,  30,  31,
		33, 35, 36, 38, 40, 41,  43,  45,  46,  48, 
		50, 51, 53, 55, 56, 58,  60,  61,  63,  65, 
		66, 68, 70, 71, 73, 75,  76,  78,  80,  81, 
		83, 85, 86, 88, 90, 91,  93,  95,  96,  98, 
		100
	};
	
	/*
	 * index (volume from PTA):  0 .. 60
	 * value (volume for TV):    0 .. 100
	 */
	private static final int[] volumeFromPTAConvertToTV = {
		/*0-9*/   	  0,  2,  4,  5,  7,  9,  10, 12, 14, 15, 
		/*10-19*/	 17, 19, 20, 22, 24, 25,  27, 29, 30, 32, 
		/*20-29*/	 34, 35, 37, 39, 40, 42,  44, 45, 47, 49, 
		/*30-39*/	 50, 52, 54, 55, 57, 59,  60, 62, 64, 65, 
		/*40-49*/	 67, 69, 70, 72, 74, 75,  77, 79, 80, 82, 
		/*50-59*/	 84, 85, 87, 89, 90, 92,  94, 95, 97, 99,
		/*60*/       100        
	};
	
	// ###################
	// 1 INITIALIZE CP
	// ###################
	private native void InitializeCP();

	// ###################
	// 2. START THE CP STACK
	// ###################
	private native boolean StartCP(String dlnaDevicePanel);

	// ###################
	// 3. STOP THE CP STACK
	// ###################
	private native void StopCP();

	// ##################
	// 4. SEARCH ALL UPnP AV DEVICES
	// ##################
	private native boolean SearchAllDevices();

	// ##################
	// 5. SEARCH PARTICULAR DEVICE
	// ##################
	private native int SearchDevice(String deviceType);

	// ##################
	// 6. GET DEVICES
	// ##################
	private native UPnPDeviceInfo[] GetDeviceList();
	/**
	 * These listing natives reach callers only through the started-gated getters further down.
	 */
	private native UPnPDeviceInfo[] GetMediaServerList();
	private native UPnPDeviceInfo[] GetRendererList();
	private native UPnPDeviceInfo[] GetRendererListWithProtocolInfo();

	// ##################
	// 7. SUBSCRIBE DEVICE FOR EVENTS
	// ##################
	private native void Subscribe(String udn);

	// ##################
	// 8. UNSUBSCRIBE DEVICE FROM EVENTS
	// ##################
	private native void UnSubscribe(String udn);

	// ##################
	// 9. REMOVE ALL DEVICES AND RESCAN
	// ##################
	private native int RemoveAllDevicesAndRescan(int executeArg);

	// ##################
	// 10. PrepareToRemoveAndScan
	// ##################
	private native int PrepareToRemoveAndScan();

	// #################################
	// 11. BROWSE
	// #################################
	private native UPnPAVObject[] Browse(String udn, String strObjectID,
			int recursive, String filter, int startingIndex,
			int requestedCount, String SortCriteria);

	private native UPnPAVObject[] BrowseByLetter(String udn,
			String strObjectID, int maxItems, String filter, String letter,
			int startingIndex, String SortCriteria);

	// #################################
	// 13. GET SAVED PLAYLIST
	// #################################
	private native UPnPAVObject[] GetSavedPlaylist(String strPath);

	// ############################
	// 14.1 Set URL on Renderer with metadata
	// ############################
	private native int SetUrl(String udn, UPnPAVObject avObj);

	// ############################
	// 14.2 Play
	// ############################
	private native int Play(String udn);

	// ############################
	// 14.3 Pause
	// ############################
	private native int Pause(String udn);
	/**
	 * The TAD variants have their own wrappers (tadPause, tadTimeSeek, tadGetPlaybackPosition).
	 * Next, Previous and Stop back next, previous and stop.
	 */
	private native int TADPause(String udn);
	private native int TADTimeSeek(String udn, String SeekTarget);
	private native int Next(String udn);
	private native int Previous(String udn);
	private native int Stop(String udn);

	// ############################
	// 15. Get position information
	// ############################
	private native String[] GetPositionInfo(String udn);
	private native String TADGetPlaybackPosition(String udn);

	// ############################
	// 16. Seek
	// ############################
	private native int Seek(String udn, String Unit, int Seconds);
	private native int SetZoomPanRotateTransform(String udn, UPnPTransformSetting[] upnptransformsetting);

	// ############################
	// 17. GET TRANSPORT STATE
	// ############################
	private native int GetTransportState(String udn);

	// ############################
	// 18. Set the volume
	// ############################
	private native int SetVolume(String udn, int nVolume);

	// ############################
	// 19. Get the volume
	// ############################
	private native int GetVolume(String udn);

	// ############################
	// 20. Set playlist
	// ############################
	private native int SetStaticPlaylist(String udn, UPnPAVObject[] avObjs,
			String PlaybackContainer, String PlaybackContext);

	private native int SetStreamingPlaylist(String udn, UPnPAVObject[] avObjs,
			int StartIndex, int NumPlayed, String PlaylistContext);

	private native String GetPlayTextQueueIDs(String udn);
	private native String PlayText(String udn, String Icon, String Volume);
	private native int DeletePlayText(String udn, String PlayTextID, String UserName);
	private native String GetTimedTextQueueIDs(String udn);
	private native String PlayTimedText(String udn, String UserName, String TimedText, String Duration, String LifeTime);
	private native int DeleteTimedText(String udn, String strTimedTextID, String UserName);
	//for Hotel
	private native int SetHotelSecretCode(String udn, String newSecretCode);

	// ############################
	// 21. Set current track
	// ############################
	private native int SelectTrack(String udn, int TrackNumber);

	// ############################
	// 22. GET PLAYLIST
	// ############################
	private native UPnPPlaylist GetPlaylistInfo(String udn,
			String PlaylistCategory);

	private native int SavePlaylist(String strPath, UPnPAVObject[] item);

	private native int DestroyObject(String udn, String strObjectID);

	// ##################
	// Search in DMS
	// ##################
	//@formatter:off
	private native UPnPAVObject[] Search(String udn, 
		String     strContainerID,
		String     strSearchCriteria,
	    String     strFilter,
	    String     strSortCriteria,
	    int        startIndex,
	    int        requestedCount);
	//@formatter:on

	private native String[] GetMediaInfo(String udn);

	// #################################
	// Search and sort capabilities
	// #################################
	private native String GetSearchCapabilities(String udn);
	private native String GetSortCapabilities(String udn);
	private native int GetSystemUpdateID(String udn);

	private native String[] GetTransportInfo(String udn, int InstanceID);
	private native String[] GetTransportSettings(String udn, int InstanceID);

	private native String GetValidSeekModes(String udn);

	private native int GetRendererItemInfo(String udn, UPnPAVObject item);

	// #################################
	// CheckIfActionExist
	// #################################
	private native int CheckIfActionExist(String udn, String strServiceId,
			String strActionName);

	// Device Capabilities
	private native String[] GetDeviceCapabilities(String udn);
	private native UPnPTransformSetting[] GetCurrentTransformsList(String udn);

	private native void ClearReferernce();

	private native String GetProtocolInfo(String udn);
	private native boolean IsSubscribed(String udn);
	private native boolean SupportsExtendedPresentationURL(String udn);

	private native String UriToFilename(String uri);

	private native String GetRemoteUIUrl(String udn);
	private native String GetExtendedPresentationURL(String udn,
			String protocolInfo);

	private native UPnPFeature[] GetFeatureList(String udn2);

	private native UPnPIcon[] GetIconList(String udn2);

	private native String CreateMIMEType(String protocolInfo);

	private native String MIMETypeToExt(String udn2);

	/**
	 * Treats both a null and an empty string as failure and retries until it gets a non-empty
	 * value or has made maxRetryTimes calls in total. If none succeeds, the last null or empty
	 * result is returned. Returns null without any native call when the stack is not started.
	 */
	public String getProtocolInfo(String udn) {
		String retVal = null;
		if (started) {
			retVal = GetProtocolInfo(udn);

			Alog.w(TAG, "1 time GetProtocalInfo => " + (retVal != null ? retVal.length() : "null"));

			if (retVal == null || retVal.length() == 0) {
	            // i counts attempts and starts at 2 because the first call has already run; the
	            // loop stops at the first non-empty result.
	            for (int i = 2; i <= maxRetryTimes; i++) {
	            	retVal = GetProtocolInfo(udn);
	            	if (retVal != null && retVal.length() != 0) {
	            		Alog.w(TAG, i + " time GetProtocolInfo success");
	            		break;
	            	}
	            }
	            // Still empty after the last try: this is only logged, and the caller gets the
	            // null or empty value.
	            if (retVal == null || retVal.length() == 0) {
	            	Alog.w(TAG, "GetProtocolInfo failed");
	            }
			} else {
				Alog.w(TAG, "1 time GetProtocalInfo success");
			}

		} else {
			Alog.w(TAG + "--Jorin", "getProtocolInfo: Not Start");
		}
		return retVal;
	}
	
	private native int SetMute(String udn, boolean mute);
	private native boolean GetMute(String udn);
	
	private native int SetLastPlaybackPosition(String udn, String ipAddress,
			String songAddress);

	private native String[] PollRenderer(String udn);
	private native String X_GetDLNAUploadProfiles(String udn, String uri);
	private native void SetDLNALogEnableStatus(int status);
	private native int GetDLNALogEnableStatus();
	private native int IsLocalDMS(String udn);
	private native int ImportResource(String udn, String src, String dest);
	private native String[] GetTransferProgress(String udn, int sessionId);
	private native int StopTransferResource(String udn, int transferid);
	private native int DeleteResource(String udn, String resId);
    private native String GetServiceResetToken(String udn);

	/**
	 * Replaces the listener rather than adding one; passing null has the same effect as
	 * removeUPnPEventListener.
	 */
	public void addUPnPEventListener(IUPnPControlPointEvents eventlistener) {
		this.eventlistener = eventlistener;
	}

	/**
	 * After this, every event callback is dropped until a new listener is added.
	 */
	public void removeUPnPEventListener() {
		this.eventlistener = null;
	}

	/**
	 * Not gated on started, so the native call runs in any state.
	 */
	public int getPort() {
		return this.GetPort();
	}

	public UPnPServiceInfo[] getServicesList() {
		if (started) {
			return this.GetServicesList();
		}
		return null;
	}

	/**
	 * Returns null when not started, so callers must check for null before iterating.
	 */
	public UPnPDeviceInfo[] getDeviceList() {
		if (started) {
			return this.GetDeviceList();
		}
		return null;
	}

	/**
	 * Has no started check and leaves started unchanged; only startCP sets the flag.
	 */
	public void initializeCP() {
		this.InitializeCP();
	}

	/**
	 * Calls StartCP only while not started and stores its boolean result, so a failed start leaves
	 * started false and a later call tries again. When already started, it returns true without a
	 * native call. The string is forwarded unchanged.
	 */
	public boolean startCP(final String string) {
		if (!started) {
			Alog.i(TAG, "startCP: Invoked.");
			started = this.StartCP(string);
			Alog.i(TAG, "startCP: Status: " + started);
			return started;
		}
		
		Alog.i(TAG, "startCP: Already started.");
		return started;
	}

	/**
	 * Calls StopCP and clears started only when started, so a second stop only logs. started is
	 * set to false after StopCP returns.
	 */
	public void stopCP() {
		if (started) {
			Alog.i(TAG, "stopCP: Invoked.");
			this.StopCP();
			started = false;
			Alog.i(TAG, "stopCP: Status: " + started);
		} else {
			Alog.i(TAG, "stopCP: Already Stopped.");
		}
	}

	/**
	 * Returns the native result when started, and false otherwise.
	 */
	public boolean searchAllDevices() {
		if (started) {
			Alog.i(TAG, "searchAllDevices: Invoked.");
			boolean retVal = this.SearchAllDevices();
			Alog.i(TAG, "searchAllDevices: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "searchAllDevices: CP not started.");
		}
		return false;
	}

	/**
	 * Returns -1 when not started. The argument goes to the native deviceType parameter unchanged.
	 */
	public int searchDevice(String udn) {
		if (started) {
			Alog.i(TAG, "searchDevice: Invoked for UDN: " + udn);
			int retVal = this.SearchDevice(udn);
			Alog.i(TAG, "searchDevice: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "searchDevice: CP not started.");
		}
		return -1;
	}

	public UPnPDeviceInfo[] getMediaServerList() {
		if (started) {
			return this.GetMediaServerList();
		}
		return null;
	}

	public UPnPDeviceInfo[] getRendererList() {
		if (started) {
			return this.GetRendererList();
		}
		return null;
	}
	
	public UPnPDeviceInfo[] getRendererListWithProtocolInfo() {
		if (started) {
			return this.GetRendererListWithProtocolInfo();
		}
		return null;
	}

	public void subscribe(String udn) {
		if (started) {
			Alog.i(TAG, "subscribe: Invoked for UDN: " + udn);
			this.Subscribe(udn);
			Alog.i(TAG, "subscribe: Done for UDN: " + udn);
		}
	}

	public void unSubscribe(String udn) {
		if (started) {
			Alog.i(TAG, "unSubscribe: Invoked for UDN: " + udn);
			this.UnSubscribe(udn);
			Alog.i(TAG, "unSubscribe: Done for UDN: " + udn);
		}
	}

	/**
	 * Returns -1 when not started, otherwise the native status; executeArg is forwarded as is.
	 */
	public int removeAllDevicesAndRescan(int executeArg) {
		if (started) {
			Alog.i(TAG, "removeAllDevicesAndRescan: Invoked.");
			int retVal = this.RemoveAllDevicesAndRescan(executeArg);
			Alog.i(TAG, "removeAllDevicesAndRescan: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "removeAllDevicesAndRescan: CP not started.");
		}
		return -1;
	}

	public int prepareToRemoveAndScan() {
		if (started) {
			Alog.i(TAG, "prepareToRemoveAndScan: Invoked.");
			int retVal = this.PrepareToRemoveAndScan();
			Alog.i(TAG, "prepareToRemoveAndScan: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "prepareToRemoveAndScan: CP not started.");
		}
		return -1;
	}

	/**
	 * Returns -1 when not started, otherwise the native update ID.
	 */
	public int getSystemUpdateID(String strUDN) {
		if (started) {
			return this.GetSystemUpdateID(strUDN);
		}
		return -1;
	}

	/**
	 * Unlike most wrappers, this does not check started. A null native result is retried up to
	 * maxRetryTimes calls in total, while an empty array counts as success and is not retried. Any
	 * Exception from the native call is logged and swallowed; retries happen only while retVal is
	 * null, so an exception always leads to a null return.
	 */
	public UPnPAVObject[] browse(String udn,
								 String strObjectID,
								 int recursive,
								 String filter,
								 int startingIndex,
								 int requestedCount,
								 String SortCriteria) {
		
		UPnPAVObject[] retVal = null;
		Alog.i(TAG, "browse()==> UDN: " + udn);
		Alog.i(TAG, "        ==> objectID: " + strObjectID);
		Alog.i(TAG, "        ==> filter: " + filter + " ,startingIndex: "
				+ startingIndex + " requestedCount: " + requestedCount
				+ " ,sortCriteria: " + SortCriteria);
		Alog.w(TAG, "        ==> flag: " + recursive);
		
		try {
			retVal = this.Browse(udn, strObjectID, recursive, filter, startingIndex, requestedCount, SortCriteria);

			// Only null triggers a retry, and each retry repeats the identical request.
			if(retVal == null) {
	            for (int i = 2; i <= maxRetryTimes; i++) {
	            	retVal = this.Browse(udn, strObjectID, recursive, filter, startingIndex, requestedCount, SortCriteria);
	            	if (retVal != null) {
	            		Alog.w(TAG, i + " time browse success");
	            		break;
	            	}
	            }
	         }
            
		} catch (Exception e) {
			Alog.e((TAG + "--Jorin"), "      browse Exception  ==> " + e.toString());
		}
		
		// Logging only: it tells apart an empty array, an array whose first slot is null and a
		// normal list, and the array is returned unchanged in every case.
		if (retVal != null) {
			Alog.i(TAG, "browse()==>list size: " + retVal.length);
			if (0 == retVal.length) {
				Alog.e(TAG, "        ==> return Empty list");
			} else if (null == retVal[0]) {
				Alog.e(TAG, "        ==> return NULL");
			} else {
				Alog.i(TAG, "        ==> return First Item is " + retVal[0]);
			}
		} else {
			Alog.w(TAG, "browse()==>list is NULL");
		}
		return retVal;
	}

	/**
	 * Gated on a non-null path rather than on started, so it also works before startCP; a null
	 * path returns null without a native call.
	 */
	public UPnPAVObject[] getSavedPlaylist(String strPath) {
		if (strPath != null) {
			return this.GetSavedPlaylist(strPath);
		}
		return null;
	}

	/**
	 * upnpavobject is dereferenced for the log line before the native call, so when started a null
	 * object throws NullPointerException.
	 */
	public int setUrl(String udn, UPnPAVObject upnpavobject) {
		if (started) {
			Alog.i(TAG, "setUrl: Invoked DMR UDN: " + udn
					+ " Title: " + upnpavobject.getTitle() + " ObjectType: "
					+ upnpavobject.getObjectType());
			int retVal = this.SetUrl(udn, upnpavobject);
			Alog.i(TAG, "setUrl: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "setUrl: CP not started.");
		}
		return -1;
	}

	/**
	 * next, previous, play, pause and stop share one pattern: -1 when not started, otherwise the
	 * native status returned unchanged.
	 */
	public int next(String udn) {
		if (started) {
			Alog.i(TAG, "next: Invoked DMR UDN: " + udn);
			int retVal = this.Next(udn);
			Alog.i(TAG, "next: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "next: CP not started.");
		}
		return -1;
	}
	
	public int previous(String udn) {
		if (started) {
			Alog.i(TAG, "previous: Invoked DMR UDN: " + udn);
			int retVal = this.Previous(udn);
			Alog.i(TAG, "previous: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "previous: CP not started.");
		}
		return -1;
	}

	public int play(String udn) {
		if (started) {
			Alog.i(TAG, "play: Invoked DMR UDN: " + udn);
			int retVal = this.Play(udn);
			Alog.i(TAG, "play: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "play: CP not started.");
		}
		return -1;
	}

	public int pause(String udn) {
		if (started) {
			Alog.i(TAG, "pause: Invoked DMR UDN: " + udn);
			int retVal = this.Pause(udn);
			Alog.i(TAG, "pause: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "pause: CP not started.");
		}
		return -1;
	}

	public int stop(String udn) {
		if (started) {
			Alog.i(TAG, "stop: Invoked DMR UDN: " + udn);
			int retVal = this.Stop(udn);
			Alog.i(TAG, "stop: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "stop: CP not started.");
		}
		return -1;
	}

	/**
	 * Returns the native string array as is, or null when not started.
	 */
	public String[] getPositionInfo(String udn) {
		if (started) {
			return this.GetPositionInfo(udn);
		}
		
		return null;
	}
	
	/**
	 * Seeks with the fixed unit REL_TIME and passes time unchanged to the native Seconds
	 * parameter. Returns -1 when not started.
	 */
	public int seekByTime(String udn, int time) {
		if (started) {
			Alog.i(TAG, "seekByTime: Invoked DMR UDN: " + udn + " time: " + time);
			int status = this.Seek(udn, "REL_TIME", time);
			Alog.i(TAG, "seekByTime: Status: " + status);
			return status;
		} else {
			Alog.i(TAG, "seekByTime: CP not started.");
			return -1;
		}
	}
	
	public int setZoomPanRotateTransform(String udn,
			UPnPTransformSetting[] upnptransformsetting) {
		if (started) {
			Alog.i(TAG, "setZoomPanRotateTransform: Invoked for UDN: " + udn);
			int retVal = this.SetZoomPanRotateTransform(udn, upnptransformsetting);
			Alog.i(TAG, "setZoomPanRotateTransform: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "setZoomPanRotateTransform: CP not started.");
		}
		return -1;
	}

	/**
	 * Returns -1 when not started; other values come from the native call and are logged, not
	 * mapped.
	 */
	public int getTransportState(String udn) {
		if (started) {
			Alog.i(TAG, "getTransportState: Invoked DMR UDN: " + udn);
			int retVal = this.GetTransportState(udn);
			Alog.i(TAG, "getTransportState: TransportState: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "getTransportState: CP not started.");
		}
		return -1;
	}

	/**
	 * With isPTA, the input is read on the 0..60 PTA scale, clamped and mapped through
	 * volumeFromPTAConvertToTV before SetVolume. Without it, the value goes to the native call
	 * untouched and unclamped. Returns -1 when not started, otherwise the native status.
	 */
	public int setVolume(String udn, int volume, boolean isPTA) {
		int setVolumeReturn = -1;
		if (started) {
			if (isPTA) {
				Alog.i(TAG, "setVolume: Invoked DMR UDN: " + udn);
				Alog.i(TAG, "before volumeFromPTAConvertToTV,setVolume: Volume: " + volume);
				
				// Clamping keeps volume a valid index from 0 to 60. For example, 75 becomes 60 and
				// maps to TV 100, and -5 becomes 0 and maps to TV 0.
				if (maxVolumeFromPTA < volume) {
					volume = maxVolumeFromPTA;
					Alog.i(TAG, "exceed maxVolumeFromPTA => error,setVolume: Volume:"+ maxVolumeFromPTA);
				}else if( volume < minVolumeFromPTA){
					volume = minVolumeFromPTA;
					Alog.i(TAG, "less minVolumeFromPTA => error,setVolume: Volume:"+ minVolumeFromPTA);
				}
				
				// Example: PTA 30 gives volumeFromPTAConvertToTV[30] = 50, and PTA 1 gives 2.
				int volumeForTV = volumeFromPTAConvertToTV[volume];
				setVolumeReturn = this.SetVolume(udn,volumeForTV);
				Alog.i(TAG, "setVolume: Status: "+ setVolumeReturn);
				
				Alog.i(TAG, "after volumeFromPTAConvertToTV,setVolume: Volume: " + volumeForTV);
			} else {
				Alog.i(TAG, "setVolume: Invoked DMR UDN: " + udn + " Volume: "
						+ volume);
				setVolumeReturn = this.SetVolume(udn, volume);
				Alog.i(TAG, "setVolume: Status: " + setVolumeReturn);
			}
		} else {
			Alog.i(TAG, "setVolume: CP not started.");
		}
		return setVolumeReturn;
	}
	
	/**
	 * Returns -1 when not started. Without changeForPTA, the native TV-scale value is returned
	 * raw. With it, the reading is clamped and converted to a PTA step from 0 to 60, except that a
	 * native -1 is passed through as -1.
	 */
	public int getVolume(String udn, boolean changeForPTA) {
		int retVal = 0;
		
		if (started) {
			if (changeForPTA) {
				Alog.i(TAG, "getVolume: Invoked DMR UDN: " + udn);
				int volumeForTV = this.GetVolume(udn);
				Alog.i(TAG, "before volumeFromTVConvertToPTA,getVolume: Volume: " + volumeForTV);

				// TV readings above 100 report the PTA maximum of 60, and negative readings other
				// than -1 report 0.
				if (maxVolumeFromTV < volumeForTV) {
					retVal = maxVolumeFromPTA;
					Alog.i(TAG, "exceed maxVolumeFromTV => error,getVolume: Volume:" + maxVolumeFromPTA);
				} else if (volumeForTV < minVolumeFromTV) {
					if (volumeForTV == -1) {
						retVal = -1;
					} else {
						retVal = minVolumeFromTV;
						Alog.i(TAG, "less minVolumeFromTV => error,getVolume: Volume:" + minVolumeFromTV);
					}
				} else {
					// find the PTA step whose TV range contains the volume
					int length = volumeFromTVConvertToPTA.length;
					// The loop does not break, but the ranges (table[i], table[i+1]] do not
					// overlap because the table ascends, so exactly one i matches any TV value
					// from 1 to 100. TV 0 gives 0, TV 1 lies in (0,1] and gives 1, and TV 100 lies
					// in (98,100] and gives 60.
					for (int i = 0; i < length; i++) {
						if (volumeForTV == 0) {
							retVal = 0;
						} else {
							if ((i + 1) < length && volumeFromTVConvertToPTA[i] < volumeForTV && volumeForTV <= volumeFromTVConvertToPTA[i + 1]) {
								retVal = i + 1;
							}
						}
					}
				}
				Alog.i(TAG, "after volumeFromTVConvertToPTA,getVolume: Volume: " + retVal);
			} else {
				Alog.i(TAG, "getVolume: Invoked DMR UDN: " + udn);
				retVal = this.GetVolume(udn);
				Alog.i(TAG, "getVolume: Volume: " + retVal);
			}
		} else {
			Alog.i(TAG, "getVolume: CP not started.");
			retVal = -1;
		}
		return retVal;
	}

	/**
	 * Not gated on started. It calls the native Search once, with no retry or exception handling,
	 * and returns its array; a null result is logged as a count of 0.
	 */
	public UPnPAVObject[] search(String udn,
								 String strContainerID,
								 String strSearchCriteria,
								 String strFilter,
								 String strSortCriteria,
								 int startIndex,
								 int requestedCount) {
		
		Alog.i(TAG,
				"search: Invoked for UDN: " + udn + " objectID: "
						+ strContainerID + " startingIndex: " + startIndex
						+ " requestedCount: " + requestedCount
						+ " searchString: " + strSearchCriteria);
		
		UPnPAVObject[] retList = this.Search(udn, 
				strContainerID, 
				strSearchCriteria, 
				strFilter,
				strSortCriteria, 
				startIndex, 
				requestedCount);
		
		
		if (retList != null) {
			Alog.i(TAG, "search: Invoked for UDN: " + udn + " objectID: "
					+ strContainerID + " ReturnCount: " + retList.length);
		} else {
			Alog.i(TAG, "search: Invoked for UDN: " + udn + " objectID: "
					+ strContainerID + " ReturnCount: 0");
		}
		
		return retList;
	}
		
	public boolean isStarted() {
		return this.started;
	}
	
	/**
	 * Returns false before startCP without asking the device.
	 */
	@Override
	public boolean supportsExtendedPresentationURL(final String udn) {
		if (started) {
			return this.SupportsExtendedPresentationURL(udn);
		}
		return false;
	}

	/**
	 * Returns null when not started; strProtocol becomes the native protocolInfo argument.
	 */
	@Override
	public String getExtendedPresentationURL(final String udn, final String strProtocol) {
		if (started) {
			return this.GetExtendedPresentationURL(udn, strProtocol);
		}
		return null;
	}
	
	/**
	 * Returns false when not started, which callers cannot tell apart from a device that is not
	 * subscribed.
	 */
	public boolean isSubscribed(String udn) {
		if (started) {
			return this.IsSubscribed(udn);
		}
		return false;
	}
	
	public String getRemoteUIUrl(String udn) {
		if (started) {
			return this.GetRemoteUIUrl(udn);
		}
		return null;
	}

	/**
	 * InstanceID is forwarded unchanged; returns null when not started, as does
	 * getTransportSettings.
	 */
	public String[] getTransportInfo(String udn, int InstanceID) {
		if (started) {
			return this.GetTransportInfo(udn, InstanceID);
		}
		return null;
	}

	public String[] getTransportSettings(String udn, int InstanceID) {
		if (started) {
			return this.GetTransportSettings(udn, InstanceID);
		}
		return null;
	}
	
	public String[] getMediaInfo(String udn) {
		if (started) {
			return this.GetMediaInfo(udn);
		}
		return null;
	}
	
	/**
	 * Passes upnpavobject to the native call and returns its status, or -1 when not started.
	 */
	public int getRendererItemInfo(String udn, UPnPAVObject upnpavobject) {
		if (started) {
			Alog.i(TAG, "getRendererItemInfo: Invoked DMR UDN: " + udn);
			int retVal = this.GetRendererItemInfo(udn, upnpavobject);
			Alog.i(TAG, "getRendererItemInfo: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "getRendererItemInfo: CP not started.");
		}
		return -1;
	}

	// #################################
	// CheckIfActionExist
	// #################################
	public int checkIfActionExist(String udn, String strServiceId,
			String strActionName) {
		// Returns -1 when not started; otherwise the native status for this service and action
		// pair is returned unchanged.
		if (started) {
			Alog.i(TAG, "checkIfActionExist: Invoked for UDN: " + udn
					+ " serviceName: " + strServiceId + " actionName: "
					+ strActionName);
			int retValue = this.CheckIfActionExist(udn, strServiceId,
					strActionName);
			Alog.i(TAG, "checkIfActionExist: Status: " + retValue);
			return retValue;
		} else {
			Alog.i(TAG, "checkIfActionExist: CP not started.");
		}
		return -1;
	}

	/**
	 * Each capability, feature, icon and transform getter below returns null when not started and
	 * the native result otherwise.
	 */
	public String getSearchCapabilities(String udn) {
		if (started) {
			return this.GetSearchCapabilities(udn);
		}
		return null;
	}
	
	public String getSortCapabilities(String udn) {
		if (started) {
			return this.GetSortCapabilities(udn);
		}
		return null;
	}
	
	public UPnPFeature[] getFeatureList(String udn) {
		if (started) {
			return this.GetFeatureList(udn);
		}
		return null;
	}
	
	public String[] getDeviceCapabilities(String udn) {
		if (started) {
			return this.GetDeviceCapabilities(udn);
		}
		return null;
	}
	
	public UPnPIcon[] getIconList(String udn) {
		if (started) {
			return this.GetIconList(udn);
		}
		return null;
	
	}
	
	public UPnPTransformSetting[] getCurrentTransformsList(String udn) {
		if (started) {
			return this.GetCurrentTransformsList(udn);
		}
		return null;
	}

	/**
	 * Not gated on started. An UnsatisfiedLinkError, which the JVM raises when a native method has
	 * no linked implementation, is logged and swallowed instead of propagating.
	 */
	public void clearReferernce() {
		try {
			this.ClearReferernce();
		} catch (UnsatisfiedLinkError e) {
			Alog.e(TAG, " clearReferernce: " + e.toString());
		}
	}
	
	/**
	 * Always asks for the playlist category "Streaming"; returns null when not started.
	 */
	public UPnPPlaylist getPlaylistInfo(String udn) {
		if (started) {
			return this.GetPlaylistInfo(udn, "Streaming");
		}
		return null;
	}

	/**
	 * Gated on a non-null path rather than on started; a null path returns -1 without a native
	 * call. plItems is forwarded as is.
	 */
	public int savePlaylist(String strPath, UPnPAVObject[] plItems) {
		if (strPath != null) {
			Alog.i(TAG, "savePlaylist: Invoked for pathName: " + strPath);
			int retValue = this.SavePlaylist(strPath, plItems);
			Alog.i(TAG, "savePlaylist: Status: " + retValue);
			return retValue;
		}
		Alog.i(TAG, "savePlaylist: CP not started.");
		return -1;
	}

	/**
	 * This method and isLocalDMS have no started check and go straight to native code.
	 */
	public String uriToFilename(String strUri) {
		return this.UriToFilename(strUri);
	}

	public int isLocalDMS(String udn) {
		return this.IsLocalDMS(udn);
	}

	/**
	 * Returns -1 when not started, otherwise the native status for the given track number.
	 */
	public int selectTrack(String udn, int track) {
		if (started) {
			Alog.i(TAG, "selectTrack: Invoked for UDN: " + udn + " Track: "
					+ track);
			int retVal = this.SelectTrack(udn, track);
			Alog.i(TAG, "selectTrack: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "selectTrack: CP not started.");
		}
		return -1;
	}
	
	
	
	/**
	 * This wrapper writes nothing to the log. Returns -1 when not started, otherwise the native
	 * result.
	 */
	public int setHotelSecretCode(String udn, String newSecretCode) {
		if (started) {
			return this.SetHotelSecretCode(udn, newSecretCode);
		}
		return -1;
	}

	/**
	 * No started check, so the native call runs in any state.
	 */
	public int setLastPlaybackPosition(String udn, String ipAddress, String songAddress) {
		return this.SetLastPlaybackPosition(udn, ipAddress, songAddress);
	}

	/**
	 * Returns -1 when not started; the array and both context strings go to the native call
	 * unchanged.
	 */
	public int setStaticPlaylist(String udn, UPnPAVObject[] avObject, String PlaybackContainer, String PlaybackContext) {
		if (started) {
			Alog.i(TAG, "setStaticPlaylist: Invoked DMR UDN: " + udn);
			int retVal = this.SetStaticPlaylist(udn, avObject, PlaybackContainer, PlaybackContext);
			Alog.i(TAG, "setStaticPlaylist: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "setStaticPlaylist: CP not started.");
			return -1;
		}
	}
	
	/**
	 * Same pattern as setStaticPlaylist: StartIndex and NumPlayed are forwarded unchanged, and the
	 * method returns -1 when not started.
	 */
	public int setStreamingPlaylist(String udn, UPnPAVObject[] avObject, int StartIndex, int NumPlayed, String PlaylistContext) {
		if (started) {
			Alog.i(TAG, "setStreamingPlaylist: Invoked DMR UDN: " + udn);
			int retVal = this.SetStreamingPlaylist(udn, avObject, StartIndex, NumPlayed, PlaylistContext);
			Alog.i(TAG, "setStreamingPlaylist: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "setStreamingPlaylist: CP not started.");
			return -1;
		}
	}
	
	public int setMute(String udn, boolean mute) {
		if (started) {
			Alog.i(TAG, "setMute: Invoked DMR UDN: " + udn + " Mute: " + mute);
			int retVal =  this.SetMute(udn, mute);
			Alog.i(TAG, "setMute: Status: " + retVal);
			return retVal;
		} else {
			Alog.i(TAG, "setMute: CP not started.");
		}
		return -1;
	}
	
	/**
	 * Returns false when not started, which reads the same as "not muted".
	 */
	public boolean getMute(String udn) {
		if (started) {
			return this.GetMute(udn);
		}
		return false;
	}

	/**
	 * Neither log-status method checks started; the value is forwarded to native code and echoed
	 * to the log.
	 */
	public void SetEnableDLNALog(int paramInt) {
		Alog.e(TAG, " SetEnableDLNALog: Value: " + paramInt);
		this.SetDLNALogEnableStatus(paramInt);
	}
	
	public int GetEnableDLNALog() {
		int retVal = this.GetDLNALogEnableStatus();
		Alog.e(TAG, " GetEnableDLNALog: Value: " + retVal);
		return retVal;
	}
	/**
	 * These natives back getPort and getServicesList above.
	 */
	private native int GetPort();
	private native UPnPServiceInfo[] GetServicesList();
    
	/**
	 * Each event callback forwards to the current listener if one is set. Only this one logs when
	 * no listener is present; the others drop the event silently.
	 */
	@Override
	public void avtDeviceUpdate(UPnPEventInfo event) {
		Alog.d(TAG, "avtDeviceUpdate()");
		if (eventlistener != null) {
			eventlistener.avtDeviceUpdate(event);
		} else {
			Alog.e(TAG, "avtDeviceUpdate()==> eventlistener is NULL");
		}
	}

	@Override
	public void cdsDeviceUpdate(UPnPEventInfo event) {
		Alog.d((TAG + "--Jorin"), "cdsDeviceUpdate()");
		if (eventlistener != null) {
			eventlistener.cdsDeviceUpdate(event);
		}

	}

	@Override
	public void deviceArriving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			eventlistener.deviceArriving(deviceList);
		}

	}

	@Override
	public void deviceLeaving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			eventlistener.deviceLeaving(deviceList);
		}
	}
	
	/**
	 * The log line is written only when a listener received the event.
	 */
	@Override
	public void deviceRemovalCompleted() {
		if (eventlistener != null) {
			eventlistener.deviceRemovalCompleted();
			Alog.i(TAG, "deviceRemovalCompleted");
		}
	}
	
	@Override
	public void deviceListingOver() {
		if (eventlistener != null) {
			eventlistener.deviceListingOver();
			Alog.i(TAG, "deviceListingOver");
		}		
	}

	/**
	 * The single device passed in is dereferenced for logging before forwarding, so when a
	 * listener is set a null device throws NullPointerException.
	 */
	@Override
	public void mediaRendererDeviceArriving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			Alog.d((TAG + "--Jorin"), "New DMR: DeviceName: "
					+ deviceList.getFriendlyName() + " UDN: "
					+ deviceList.getUdn());
			eventlistener.mediaRendererDeviceArriving(deviceList);
		}

	}

	@Override
	public void mediaRendererDeviceLeaving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			Alog.e((TAG + "--Jorin"), "Lost DMR: DeviceName: "
					+ deviceList.getFriendlyName() + " UDN: "
					+ deviceList.getUdn());
			eventlistener.mediaRendererDeviceLeaving(deviceList);
		}
	}

	@Override
	public void mediaServerDeviceArriving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			Alog.d((TAG + "--Jorin"), "New DMS: DeviceName: "
					+ deviceList.getFriendlyName() + " UDN: "
					+ deviceList.getUdn());
			eventlistener.mediaServerDeviceArriving(deviceList);
		}

	}

	@Override
	public void mediaServerDeviceLeaving(UPnPDeviceInfo deviceList) {
		if (eventlistener != null) {
			Alog.e((TAG + "--Jorin"), "Lost DMS: DeviceName: "
					+ deviceList.getFriendlyName() + " UDN: "
					+ deviceList.getUdn());
			eventlistener.mediaServerDeviceLeaving(deviceList);
		}
	}

	private native UPnPAVObject GetAVObject(String objectID);

	/**
	 * Looks the object up by objectID alone, with no device UDN; returns null when not started.
	 */
	public UPnPAVObject getAVObject(final String objectID) {
		if (started) {
			return this.GetAVObject(objectID);
		}
		return null;
	}
	
	private native UPnPTransform[] GetAllAvailableTransforms(String uDN);
	private native UPnPTransform[] GetAllowedTransforms(String uDN);
	private native UPnPTransform[] GetSupportedTransformsList(String uDN);
	
    public UPnPTransform[] getSupportedTransformsList(String  uDN) {
        if (started) {
            return GetSupportedTransformsList(uDN);
        }
        return null;
    } 
    
    public UPnPTransform[] getAllowedTransforms(String  uDN) {
        if (started) {
            return GetAllowedTransforms(uDN);
        }
        return null;
    }
    
    public UPnPTransform[] getAllAvailableTransforms(String  uDN) {
        if (started) {
            return GetAllAvailableTransforms(uDN);
        }
        return null;
    }
    
    public int tadPause(String udn) {
    	if (started) {
			Alog.i(TAG, "tadPause: Invoked for UDN: " + udn);
			int retValue = this.TADPause(udn);
			Alog.i(TAG, "tadPause: Status: " + retValue);
			return retValue;
		} else {
			Alog.i(TAG, "tadPause: CP not started.");
		}
		return -1;
	}
  
    /**
     * parameter is passed unchanged as the native SeekTarget string, while seekByTime takes an int
     * and fixes the unit. Returns -1 when not started.
     */
    public int tadTimeSeek(String udn, String parameter) {
    	if (started) {
			Alog.i(TAG, "tadTimeSeek: Invoked for UDN: " + udn + " SeekPosition: " + parameter);
			int retValue = this.TADTimeSeek(udn, parameter);
			Alog.i(TAG, "tadTimeSeek: Status: " + retValue);
			return retValue;
		} else {
			Alog.i(TAG, "tadTimeSeek: CP not started.");
		}
		return -1;
    }
      

     
    /**
     * Returns null when not started, otherwise the native position string.
     */
    public String tadGetPlaybackPosition(String udn) {
		if (started) {
			return this.TADGetPlaybackPosition(udn);
		}
		return null;
	}
 
}
