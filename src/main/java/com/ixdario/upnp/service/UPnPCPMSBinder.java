/*
 * Connects an Android service to a native UPnP control point and a local media server. Renderer,
 * browse, search and playlist calls are forwarded to UPnPControlPoint only while
 * mIsControlPointRunning is set; otherwise they return -1, null or false. Events from the control
 * point and the media server arrive through the listener interfaces and are wrapped in Message
 * objects. handleMessage then replays them on the Handler's thread to the registered control-point
 * callback and server callback. The control-point status goes STOPPED to STARTING to STARTED in
 * startCP, and STARTED to STOPPING in stopControlPoint, reaching STOPPED only when
 * deviceRemovalCompleted arrives. The file-sharing state decides whether the local and network
 * media servers run, and URLs of locally served objects are rewritten to the current address
 * before renderers receive them.
 */
package com.ixdario.upnp.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.ixdario.upnp.IUPnPControlPointEvents;
import com.ixdario.upnp.IUPnPMediaServerEvents;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPControlPoint;
import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;
import com.ixdario.upnp.UPnPInit;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPPlaylistManager;
import com.ixdario.upnp.UPnPTransform;
import com.ixdario.upnp.UPnPTransformSetting;
import com.ixdario.upnp.asset.AssetCopier;
import com.ixdario.upnp.log.Alog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Acts as its own Handler.Callback, so every listener method below that posts to mHandler is
 * finally handled by handleMessage on the thread that owns the Handler's Looper.
 */
public class UPnPCPMSBinder extends Binder implements Handler.Callback, IUPnPControlPointEvents, IUPnPMediaServerEvents, IUPnPCPMSService {
	/**
	 * Returned by savePlaylist for more than PLAYLIST_MAX_ALLOWED objects, and by
	 * setStreamingPlaylist when every chunk succeeded but more than one track was never sent.
	 */
	private static final int JNI_E_PLAYLISTSIZE_EXCEEDS = 735;
	/**
	 * isInPlaylist looks for either marker inside the renderer's current URI.
	 */
	private static final String PLAYLIST_STATIC = "File:///#StaticPlaylist";
	private static final String PLAYLIST_STREAMING = "File:///#StreamingPlaylist";
	/**
	 * Bundle keys shared by the on* producers and handleMessage; a key renamed on one side only
	 * makes the reader get null or 0.
	 */
	private static final String UPDATE_ID = "UPDT_ID";
	private static final String UDN = "UDN";
	private static final String UDN_PREFIX = "uuid:5AFEF00D-BABE-DADA-FA5A-";
	/**
	 * Message.what codes: each listener method picks one, and the switch in handleMessage maps it
	 * to a callback method; 13 to 17 go to the server callbacks, the rest to the control-point
	 * callbacks.
	 */
	private static final int NOTIFY_ILLEGAL = 17;
	private static final int NOTIFY_DEVICE_LISTING_COMPLETED = 12;
	private static final int NOTIFY_INTERNAL_CONTAINER_UPDATE_ID = 15;
	private static final int NOTIFY_INTERNAL_SYS_UPDATE_ID = 13;
	private static final int NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED = 16;
	private static final int NOTIFY_INTERNAL_FOLDER_SCAN_STARTED = 14;
	private static final int NOTIFY_CDS_CONTAINER_UPDATE = 11;
	private static final int NOTIFY_RCS_DEVICE_UPDATE = 9;
	private static final int NOTIFY_AVT_DEVICE_UPDATE = 8;
	private static final int NOTIFY_DEVICE_LEAVING = 7;
	private static final int NOTIFY_DEVICE_ARRIVING = 6;
	private static final int NOTIFY_RENDERER_LEAVING = 5;
	private static final int NOTIFY_RENDERER_ARRIVING = 4;
	private static final int NOTIFY_SERVER_LEAVING = 3;
	private static final int NOTIFY_SERVER_ARRIVING = 2;
	private static final int NOTIFY_CDS_SYSYTEM_UPDATE = 10;
	private static final int NOTIFY_UPNP_DISABLED = 1;
	private static final int NOTIFY_UPNP_ENABLED = 0;
	static final String TAG = UPnPCPMSBinder.class.getSimpleName();
	private static final String CLASSNAME = "UPnPCPMSLocalService";
	/**
	 * Operator strings, spaces included, handed to the control point as the search criteria;
	 * chosen in search from the SearchCondition.
	 */
	private static final String SEARCH_CONDITION_STR_EXACTPHRASE = " = ";

	private static final String SEARCH_CONDITION_STR_CONTAINS = " contains ";

	private static final String HTTP = "http://";

	/**
	 * Matched as an exact, case-sensitive substring by changeLocalServerIP and replaced by the
	 * current local address and port.
	 */
	private static final String LOCAL_SERVER_IP = "localHost:49153";

	/**
	 * Returned by setStreamingPlaylist when the renderer lacks the SetStreamingPlaylist action.
	 */
	private static final int JNI_E_FUNCTION_NOT_SUPPORTED = 303;

	/**
	 * Returned by setStreamingPlaylist when another call is still inside its send loop.
	 */
	private static final int JNI_E_PLAY_ONGOING = 300;

	/**
	 * Megabytes; initDatabaseDirectory needs strictly more than this, so 5 MB free is refused and
	 * 6 MB is accepted.
	 */
	private static final int MINIMUM_SPACE_REQUIRED = 5;
	/**
	 * setStreamingPlaylist rejects any aPrefetchInSeconds below this value with -1 before sending
	 * anything.
	 */
	private static final int PLAYLIST_MAX_SIZE_PER_OBJECT = 1500;
	private static final String FILESYSTEM_WEBSITE_DIR = "web";
	private static final String ASSET_WEBSITE_DIR = "web";
	/**
	 * Inclusive limit: a playlist of exactly 300 objects is saved, 301 gets
	 * JNI_E_PLAYLISTSIZE_EXCEEDS.
	 */
	private static final int PLAYLIST_MAX_ALLOWED = 300;
	/**
	 * Set while setStreamingPlaylist is in its send loop, so an overlapping call gets
	 * JNI_E_PLAY_ONGOING instead of interleaving chunks.
	 */
	private boolean playGoingOn = false;
	/**
	 * Cleared at the start of setStreamingPlaylist and set by unSubscribe; the send loop checks it
	 * before each chunk and ends when it is true.
	 */
	private boolean stopPlaylist = false;
	private static final int JNI_E_PARAMETER_NULL = 302;

	private static final int SERVER_NOT_STARTED = 304;

	UPnPInit mUPnPInit = null;
	/**
	 * Refreshed from the Wi-Fi address on every startCP; an empty string makes initializeUPnP
	 * refuse to initialize.
	 */
	private String mIpAddress = null;
	/**
	 * Files directory of the app, or null when too little disk space was free at construction,
	 * which blocks initializeUPnP from ever initializing the stack.
	 */
	private String mAppPath = null;

	/**
	 * Gate for every forwarded call; set only after startCP fully succeeds and cleared only in
	 * deviceRemovalCompleted, not in stopControlPoint.
	 */
	boolean mIsControlPointRunning = false;

	int mSearchAllDevicesCount = 0;
	/**
	 * Starts true in the constructor; searchAllDevicesAsync sets it false before starting its
	 * thread, so further calls are ignored until it is true again.
	 */
	boolean mSearchAllDevicesAsyncDone = false;

	/**
	 * After registerDLNACPAndDMSCallbacks each list holds exactly one callback, because
	 * registration clears the list first.
	 */
	private final List mCallbackList = new ArrayList();
	private final List mServerCallbackList = new ArrayList();

	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so the binder must be
	 * created on a thread that has one.
	 */
	final Handler mHandler = new Handler(this);

	private Context mContext = null;

	/**
	 * Read at send time by sendArrivalLeavingMessage, so setName's leaving message still carries
	 * the old name.
	 */
	String mFriendlyName = null;
	/**
	 * Last sharing mode applied by onFileSharingStatusChanged; networkChangeNotification restarts
	 * the network server only when it is PUBLIC.
	 */
	FileSharingState mfileShareState = FileSharingState.OFF;
	/**
	 * True while the local media server runs; startLocalDMS and stopLocalDMS test and flip it so
	 * repeated calls do nothing.
	 */
	private Boolean mlocalDMSRunState = false;

	/**
	 * Address and port of the local server as seen on the network, used by changeLocalServerIP;
	 * filled from discovery or from mMSBinder after a network restart.
	 */
	String mLocalIPAddress = null;
	int mLocalPort = 49153;

	/**
	 * UDN of the local media server; compared with object and device UDNs to tell local content
	 * and the local server apart from network devices.
	 */
	String mDeviceUDN = null;

	/**
	 * Last Wi-Fi state reported by networkChangeNotification; starts true, so PUBLIC sharing may
	 * start the network server before any report.
	 */
	boolean mWifiSate = true;

	/**
	 * Written from several threads: startCP, stopControlPoint, deviceRemovalCompleted, shutdown
	 * and setShutDownStatus; networkChangeNotification polls it.
	 */
	ControlpointStatus mControlpointStatus = ControlpointStatus.STOPPED;

	/**
	 * AnyOfTheWord maps to the contains operator and ExactPhrase to the equals operator; Unknown
	 * makes search return null without a query.
	 */
	public static enum SearchCondition {
		AnyOfTheWord, ExactPhrase, Unknown
	}

	/**
	 * STARTING and STOPPING are transient; networkChangeNotification waits until the status leaves
	 * them.
	 */
	public static enum ControlpointStatus {
		STARTING, STARTED, STOPPED, STOPPING
	}

	/**
	 * OFF stops both servers, LOCAL runs only the local server, PUBLIC also runs the network
	 * server when Wi-Fi is on and the control point has started.
	 */
	public static enum FileSharingState {
		OFF, LOCAL, PUBLIC
	}

	/**
	 * The control point object is created once and reused across restarts; startCP and
	 * stopControlPoint only start and stop it.
	 */
	final UPnPControlPoint mControlPoint;
	final UPnPMediaServerBinder mMSBinder;
	private final UPnPPlaylistManager mPlaylistManager;

	/**
	 * Order matters: mAppPath and the copied web directory are computed before the playlist
	 * manager and media server binder are built, because both receive them.
	 */
	public UPnPCPMSBinder(Context aContext) {
		mContext = aContext;
		mUPnPInit = new UPnPInit();
		mControlPoint = new UPnPControlPoint();
		mSearchAllDevicesAsyncDone = true;

		// Null when free space is too low; the playlist manager and media server still get
		// constructed with this null path.
		mAppPath = initDatabaseDirectory();
		// Null if copying the assets failed; the media server binder then receives a null web
		// directory.
		String webDir = copyAssetsToInternalStorage(FILESYSTEM_WEBSITE_DIR, ASSET_WEBSITE_DIR);
		mPlaylistManager = new UPnPPlaylistManager(mControlPoint, mAppPath);
		mMSBinder = new UPnPMediaServerBinder(webDir, mAppPath, aContext.getContentResolver());
		Alog.i(TAG, " mAppPath: " + mAppPath + " webDir: " + webDir);
	}

	private String changeLocalServerIP(String aStr) {
		String str = aStr;
		if (str != null) {
			Alog.i(TAG, "changeLocalServerIP: original: " + str);
			Alog.i(TAG, "changeLocalServerIP: mLocalIPAddress: " + mLocalIPAddress + " mLocalPort: " + mLocalPort);

			int i = str.indexOf(LOCAL_SERVER_IP);
			String end = mLocalIPAddress + ":" + mLocalPort;

			if (mLocalIPAddress != null && mLocalPort != 0) {
				// A literal localHost:49153 is replaced in place; any other URL takes the else
				// branch and has its host part swapped.
				if (i != -1) {
					str = str.replace(LOCAL_SERVER_IP, end);
				} else {
					// Replace IP with end.
					if (str.contains(HTTP)) {
						// Skips the first seven characters as the scheme; without a slash after
						// the host the string is left as it was.
						String tempStr = str.substring(7);
						int nextSlash = tempStr.indexOf("/");
						if (nextSlash != -1) {
							tempStr = tempStr.substring(nextSlash);
							str = HTTP + end + tempStr;
						}
					}
				}
			}
			Alog.i(TAG, "changeLocalServerIP: replaced: " + str);
		}
		return str;
	}

	/**
	 * Returns the path where the assets were copied, or null if the copy threw IOException.
	 */
	private String copyAssetsToInternalStorage(String webSitePath, String folderName) {
		String fileBasePath = null;
		try {
			fileBasePath = AssetCopier.copyToInternalStorage(mContext, webSitePath, folderName);
			Alog.w(CLASSNAME, "copied asset files to " + fileBasePath);
		} catch (IOException e) {
			Alog.e(CLASSNAME, "Fatal error : Could not copy asset files to " + fileBasePath);
		}
		return fileBasePath;
	}

	/**
	 * Runs the deinitialization on its own thread so the caller does not block.
	 */
	private void deInitializeUPnPAsync() {
		DeinitializeUPnPThread deinitializeUPnPThread = new DeinitializeUPnPThread(this, TAG + "_2");
		deinitializeUPnPThread.start();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long getAvailableDiskSize() {
		final StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
		long size = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			size = statfs.getAvailableBytes();
		} else {
			long blockSize = statfs.getBlockSize();
			long availBlocks = statfs.getAvailableBlocks();
			size = availBlocks * blockSize;
		}
		// Integer division truncates: 5,767,168 bytes is 5.5 MB but yields 5, which fails the
		// MINIMUM_SPACE_REQUIRED check.
		long availablesize = size / (1024 * 1024);
		return availablesize; // converted into MegaBytes.
	}

	private String getLocalServerUDN() {
		return mDeviceUDN;
	}

	/**
	 * Port of the running control point, or 0 when it is not running.
	 */
	private int getPort() {
		int port = 0;
		if (mIsControlPointRunning)
			port = mControlPoint.getPort();
		return port;
	}

	/**
	 * Returns an empty string when there is no connection info or the Wi-Fi address is 0, which
	 * makes startCP fail through initializeUPnP.
	 */
	private String getPreferredIPaddress() {
		String ipAddress = "";
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info != null && info.getIpAddress() != 0) {
			ipAddress = intToIp(info.getIpAddress());
		}
		return ipAddress;
	}

	public static String getThumbnailfilePath(String aTNUrl, int aSize) {
		return UPnPMediaServerBinder.getThumbnail(aTNUrl, aSize);
	}

	/**
	 * Returns the app's files directory only when more than MINIMUM_SPACE_REQUIRED megabytes are
	 * free, otherwise null.
	 */
	private String initDatabaseDirectory() {

		boolean result = false;
		long WavailMegs = getAvailableDiskSize();
		if (WavailMegs > MINIMUM_SPACE_REQUIRED) {
			result = true;
		} else {
			result = false;
		}
		Alog.i(CLASSNAME, "internal storage Megs :" + WavailMegs);
		String databaseDirectoryPath = null;
		if (result == true) {
			databaseDirectoryPath = mContext.getFilesDir().getAbsolutePath();
		} else {
			Alog.e(CLASSNAME, "LocalServer, internal storage Not enough space: clean up needed!!!");
		}
		if (databaseDirectoryPath != null) {
			Alog.i("LocalServer", databaseDirectoryPath);
		}
		return databaseDirectoryPath;
	}

	/**
	 * Returns true at once if the stack is already initialized; otherwise initializes it only with
	 * a non-empty IP and app path, passing port 0.
	 */
	private boolean initializeUPnP() {
		boolean result = mUPnPInit.isInitialized();

		if (mIpAddress != null && !result && !mIpAddress.equals("") && (mAppPath != null) && !mAppPath.equals("")) {
			result = mUPnPInit.init(mIpAddress, 0, mAppPath);
		}
		return result;
	}

	/**
	 * WifiInfo gives the address with the first octet in the lowest byte: 0x0501A8C0 yields
	 * 192.168.1.5.
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns 0 only if the running control point reports at least one device, and -1 otherwise,
	 * including when it is not running.
	 */
	final synchronized int listDevices() {
		int result = -1;
		UPnPDeviceInfo[] deviceList = null;

		Alog.i(TAG, "Checking for all available devices on the network");

		if (mIsControlPointRunning) {
			deviceList = mControlPoint.getDeviceList();
		}

		if (deviceList != null && deviceList.length != 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * Synchronized with listDevices, so the flag test and reset cannot interleave between two
	 * callers.
	 */
	final synchronized void searchAllDevicesAsync() {
		Alog.i(TAG, "searchAllDevicesAsync:  = " + mSearchAllDevicesAsyncDone);
		if (mSearchAllDevicesAsyncDone) {
			mSearchAllDevicesAsyncDone = false;
			SearchAllDevicesThread searchAllDevicesThread = new SearchAllDevicesThread(this, TAG + "_3");
			searchAllDevicesThread.start();
		}
	}

	/**
	 * Builds a device description for the local server and posts it as a server arriving or
	 * leaving, so callbacks learn about the local server without network discovery.
	 */
	private void sendArrivalLeavingMessage(String deviceUDN, boolean aIsArrived) {
		UPnPDeviceInfo info = new UPnPDeviceInfo();
		info.setUdn(deviceUDN);
		info.setModelDescription("Acme Micro Server");
		info.setModelName("Acme Micro Server");
		info.setModelNumber("2k14Android");
		info.setFriendlyName(mFriendlyName);
		info.setPlaybackPositionSupport(1);
		info.setSearchSupport(1);
		info.setSubtitleSupport(0);

		Message message = Message.obtain();
		if (aIsArrived) {
			message.what = NOTIFY_SERVER_ARRIVING;
		} else {
			message.what = NOTIFY_SERVER_LEAVING;
		}
		message.obj = info;
		mHandler.sendMessage(message);

	}

	/**
	 * Sets STARTING first so networkChangeNotification waits; any failure drops back to STOPPED
	 * and returns -1, success sets the running flag and STARTED and returns 0.
	 */
	private int startCP() {
		int result = -1;
		mIpAddress = getPreferredIPaddress();
		Alog.i(TAG, "startCP: mIpAddress: " + mIpAddress);
		mControlpointStatus = ControlpointStatus.STARTING;
		if (initializeUPnP()) {
			// The listener is added only after a successful start, so a failed start registers
			// nothing.
			if (mControlPoint.startCP(null)) {
				mControlPoint.addUPnPEventListener(this);
				// Discovery is scheduled on a timer before the running flag is set; the search
				// itself runs three seconds later.
				discoverDevices();
				mIsControlPointRunning = true;
				mControlpointStatus = ControlpointStatus.STARTED;
				result = 0;
				Alog.i(TAG, "startCP: Success: mControlpointStatus: " + mControlpointStatus);
			} else {
				mControlpointStatus = ControlpointStatus.STOPPED;
				Alog.e(TAG, "startCP: Failed: mControlpointStatus: " + mControlpointStatus);
			}
		} else {
			mControlpointStatus = ControlpointStatus.STOPPED;
			Alog.e(TAG, "startCP: initializeUPnP Failed: mControlpointStatus: " + mControlpointStatus);
		}

		return result;
	}

	final int startControlPoint() {
		return startCP();
	}

	/**
	 * Initializes the server with mDeviceUDN before starting it, scans for media, then registers
	 * for server events and announces the local server to the callbacks.
	 */
	final void startLocalDMS() {
		synchronized (mlocalDMSRunState) {
			if (!mlocalDMSRunState) {
				Alog.i(TAG, "startLocalDMS");
				mlocalDMSRunState = true;
				mMSBinder.InitializeMediaServer(mDeviceUDN);
				mMSBinder.startLocalDMS();
				scanForUpdates();
				mMSBinder.addUPnPEventListener(this);
				sendArrivalLeavingMessage(mDeviceUDN, true);
			} else {
				Alog.i(TAG, "startLocalDMS: Already started.");
			}
		}
	}

	/**
	 * Only aUDN is checked; the thread receives just the friendly name and runs at minimum
	 * priority.
	 */
	final void startNetworkDMS(String aName, String aUDN) {
		// Start the network DMS thread.
		if (aUDN != null) {
			NetworkDMSStartThread networkDMSStartThread = new NetworkDMSStartThread(this, TAG + "_1", aName);
			networkDMSStartThread.setPriority(Thread.MIN_PRIORITY);
			networkDMSStartThread.start();
		} else {
			Alog.e(TAG, "startNetworkDMS: Status: Failed due to either binder or deviceUDN is NULL");
		}
	}

	/**
	 * Only requests the stop and marks STOPPING; the running flag and STOPPED are set later by
	 * deviceRemovalCompleted.
	 */
	private void stopControlPoint() {
		if (mIsControlPointRunning) {
			Alog.i(TAG, "stopControlPoint: Triggering Low level Stop.");
			mControlpointStatus = ControlpointStatus.STOPPING;
			mControlPoint.stopCP();
		} else {
			Alog.e(TAG, "stopControlPoint: Not Triggering Low level Stop, due to CP Already Stopped.");
		}
	}

	/**
	 * Announces the local server as leaving right after stopping it, then stops database inserts
	 * and drops the event listener.
	 */
	private void stopLocalDMS() {
		synchronized (mlocalDMSRunState) {
			if (mlocalDMSRunState) {
				Alog.i(TAG, "stopLocalDMS");
				mlocalDMSRunState = false;
				mMSBinder.stopLocalDMS();
				sendArrivalLeavingMessage(mDeviceUDN, false);
				mMSBinder.stopDBInsert();
				mMSBinder.removeUPnPEventListener();
			} else {
				Alog.i(TAG, "stopLocalDMS: Already stopped.");
			}
		}
	}

	private void stopNetworkDMS() {
		mMSBinder.stopNetworkDMS();
	}

	/**
	 * Returns 0 when the control point is not running.
	 */
	public int GetEnableDLNALog() {
		int logValue = 0;
		if (mIsControlPointRunning) {
			logValue = mControlPoint.GetEnableDLNALog();
			Alog.i(TAG, " UPnPCPMSBinder: GetEnableDLNALog: Value: " + logValue);
		} else {
			Alog.e(TAG, " UPnPCPMSBinder: GetEnableDLNALog: ControlPoint is not started. \n");
		}
		return logValue;
	}

	/**
	 * Ignored, apart from a log line, when the control point is not running.
	 */
	public void SetEnableDLNALog(int logValue) {
		if (mIsControlPointRunning) {
			mControlPoint.SetEnableDLNALog(logValue);
			Alog.i(TAG, " UPnPCPMSBinder: SetEnableDLNALog: Value: " + logValue);
		} else {
			Alog.e(TAG, " UPnPCPMSBinder: SetEnableDLNALog: ControlPoint is not started. \n");
		}
	}

	@Override
	public void avtDeviceUpdate(UPnPEventInfo aInfo) {
		Message message = Message.obtain();
		Alog.d(TAG, "avtDeviceUpdate()==> info: " + aInfo);
		if (aInfo.getIntegerValue(1) == 0) {
			message.what = NOTIFY_AVT_DEVICE_UPDATE;
			Alog.d(TAG, "avtDeviceUpdate()==> NOTIFY_" + " AVT " + "_DEVICE_UPDATE ");
		} else if (aInfo.getIntegerValue(1) == 1) {
			message.what = NOTIFY_RCS_DEVICE_UPDATE;
			Alog.d(TAG, "avtDeviceUpdate()==> NOTIFY_" + " RCS " + "_DEVICE_UPDATE ");
		} else {
			Alog.w(TAG, "avtDeviceUpdate()==> unKnow " + "avtDeviceUpdate ");
		}
		message.obj = aInfo;
		mHandler.sendMessage(message);
	}

	/**
	 * When the control point is not running, a request for the local server's UDN is still passed
	 * to the control point; any other request returns null.
	 */
	public UPnPAVObject[] browse(String udn, String objectID, int amount, String sort, int filteringssettings, int startingindex, String fileter) {
		if (mIsControlPointRunning) {
			return mControlPoint.browse(udn, objectID, amount, sort, filteringssettings, startingindex, fileter);
		} else if (udn != null && udn.compareTo(mDeviceUDN) == 0) {
			// Browsing the local device.
			return mControlPoint.browse(udn, objectID, amount, sort, filteringssettings, startingindex, fileter);
		} else {
			return null;
		}
	}

	@Override
	public void cdsDeviceUpdate(UPnPEventInfo aInfo) {
		Alog.d(TAG + "--Jory", "-----------cdsDeviceUpdate()---------- ");
		Message message = Message.obtain();

		if (aInfo.getIntegerValue(1) == 0) {
			message.what = NOTIFY_CDS_SYSYTEM_UPDATE;
			Alog.d(TAG + "--Jory", "                 ==> NOTIFY_CDS_SYSYTEM_UPDATE ");
		} else if (aInfo.getIntegerValue(1) == 1) {
			message.what = NOTIFY_CDS_CONTAINER_UPDATE;
			Alog.d(TAG + "--Jory", "                 ==> NOTIFY_CDS_CONTAINER_UPDATE ");
		}

		message.obj = aInfo;
		mHandler.sendMessage(message);
	}

	/**
	 * A null name returns false without reaching the playlist manager.
	 */
	public boolean deletePlaylist(String aPlaylistName) {
		Alog.d(TAG, "delete playlist: " + aPlaylistName);
		boolean result = false;
		if (aPlaylistName != null) {
			result = mPlaylistManager.deletePlaylist(aPlaylistName);
		}
		return result;
	}

	@Override
	public void deviceArriving(UPnPDeviceInfo aInfo) {
		Alog.i(TAG, "deviceArriving: " + aInfo.getFriendlyName() + "  UDN: " + aInfo.getUdn());
		Message message = Message.obtain();
		message.what = NOTIFY_DEVICE_ARRIVING;
		message.obj = aInfo;
		mHandler.sendMessage(message);
	}

	@Override
	public void deviceLeaving(UPnPDeviceInfo aInfo) {
		Alog.i(TAG, "deviceLeaving: " + aInfo.getFriendlyName() + "  UDN: " + aInfo.getUdn());
		Message message = Message.obtain();
		message.what = NOTIFY_DEVICE_LEAVING;
		message.obj = aInfo;
		Alog.i(TAG + "--Jory", "deviceLeaving\uff08\uff09: send NOTIFY_DEVICE_LEAVING");
		mHandler.sendMessage(message);
	}

	@Override
	public void deviceListingOver() {
		Message message = Message.obtain();
		message.what = NOTIFY_DEVICE_LISTING_COMPLETED;
		mHandler.sendMessage(message);
	}

	@Override
	public void deviceRemovalCompleted() {
		Alog.i(TAG, "deviceRemovalCompleted: shut down the stack");
		if (mIsControlPointRunning) {
			mUPnPInit.deinit();
			Alog.i(TAG, "deviceRemovalCompleted: deinit complete");
			mIsControlPointRunning = false;
			mControlpointStatus = ControlpointStatus.STOPPED;
			Alog.i(TAG, "deviceRemovalCompleted: state changed to stopped");
			mHandler.sendEmptyMessage(NOTIFY_UPNP_DISABLED);
		}
	}

	/**
	 * Each call creates a new Timer and hands it to the task with a three-second delay.
	 */
	public void discoverDevices() {

		Alog.i(TAG, "discoverDevices: ");

		Timer timer4searchAllDevices = new Timer();
		// Do the device discovery after 3 seconds
		timer4searchAllDevices.schedule(new DiscoverDevicesTimerTask(this, timer4searchAllDevices), 3 * 1000);
	}

	/**
	 * Returns null when the control point is not running.
	 */
	public UPnPAVObject getAVObject(String objectId) {
		UPnPAVObject upNPAVObject = null;
		if (mIsControlPointRunning) {
			upNPAVObject = mControlPoint.getAVObject(objectId);
		} else {
			Alog.w(TAG, "getAVObject()==> " + "ControlPoint not Running");
		}
		return upNPAVObject;
	}

	public UPnPTransform[] getAllowedTransforms(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getAllowedTransforms(udn);
		} else {
			return null;
		}
	}

	public UPnPTransformSetting[] getCurrentTransformsList(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getCurrentTransformsList(udn);
		} else {
			return null;
		}
	}

	/**
	 * Parses element 2 of the media info as h:m:s into whole seconds. Example: 01:02:03.5 gives
	 * 3600 + 120 + 3 = 3723. Returns -1 when not running, when the array has fewer than three
	 * elements, when the field has other than three parts, or when a part is not a number.
	 */
	public long getDuration(String udn) {
		long position = -1;
		if (mIsControlPointRunning) {
			String[] aval = mControlPoint.getMediaInfo(udn);
			if (aval != null && aval.length > 2 && aval[2] != null) {
				String[] sval = aval[2].split(":");
				try {
					if (sval.length == 3) {
						// The seconds part may carry a fraction; the cast to long drops it.
						position = Integer.valueOf(sval[0]) * 3600 + Integer.valueOf(sval[1]) * 60
								+ (long) Double.parseDouble(sval[2]);
					}
				} catch (NumberFormatException e) {
					Alog.w(TAG, "getDuration: unparsable duration: " + aval[2]);
				}
			}
		}
		return position;
	}

	public String[] getMediaInfo(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getMediaInfo(udn);
		} else {
			return null;
		}
	}

	public boolean getMute(String udn) {
		boolean muteStatus = false;
		if (mIsControlPointRunning) {
			muteStatus = mControlPoint.getMute(udn);
		}
		return muteStatus;
	}

	public UPnPPlaylist getPlaylistInfo(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getPlaylistInfo(udn);
		} else {
			return null;
		}
	}

	public String[] getPositionInfo(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getPositionInfo(udn);
		} else {
			return null;
		}
	}

	public String getProtocolInfo(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.getProtocolInfo(udn);
		} else {
			return null;
		}
	}

	/**
	 * A null name returns null without reaching the playlist manager.
	 */
	public UPnPAVObject[] getSavedPlaylist(String aPlaylistName) {
		Alog.d(TAG, "getSaved playlist: " + aPlaylistName);
		UPnPAVObject[] result = null;
		if (aPlaylistName != null) {
			result = mPlaylistManager.getSavedPlaylist(aPlaylistName);
		}
		return result;
	}

	/**
	 * Reads the playlist manager directly, with no check on the control point state.
	 */
	public String[] getSavedPlaylistNames() {
		return mPlaylistManager.getSavedPlaylistNames();
	}

	/**
	 * Returns the control-point status, not a separate shutdown flag.
	 */
	public ControlpointStatus getShutDownStatus() {
		return mControlpointStatus;
	}

	public String[] getTransportInfo(String udn, int index) {
		if (mIsControlPointRunning) {
			return mControlPoint.getTransportInfo(udn, index);
		} else {
			return null;
		}
	}

	public int getVolume(String udn, boolean master) {
		int volume = -1;
		if (mIsControlPointRunning) {
			volume = mControlPoint.getVolume(udn, master);
		}
		return volume;
	}

	@Override
	public boolean handleMessage(Message aMsg) {
		// Dispatches the queued notifications to the registered callbacks.
		int index = 0;
		int n = mCallbackList.size();
		// Device and CDS codes carry their object in obj; internal server codes carry their values
		// in the Bundle set by the on* producers.
		switch (aMsg.what) {
		case NOTIFY_UPNP_ENABLED:
			for (index = 0; index < n; index++) {
				Alog.d(TAG, "DLNA: startControlPoint N= " + n);
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).serviceEnabled();
			}

			break;

		case NOTIFY_UPNP_DISABLED:
			for (index = 0; index < n; index++) {
				Alog.d(TAG, "DLNA: stopControlPoint N= " + n);
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).serviceDisabled();
			}

			break;

		case NOTIFY_SERVER_ARRIVING:
			UPnPDeviceInfo info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).mediaServerDeviceArriving(info);
			}
			break;
		case NOTIFY_SERVER_LEAVING:
			Alog.e(TAG + "--Jory", "NOTIFY_SERVER_LEAVING");
			info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).mediaServerDeviceLeaving(info);
			}
			break;
		case NOTIFY_RENDERER_ARRIVING:
			info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).mediaRendererDeviceArriving(info);
			}
			break;
		case NOTIFY_RENDERER_LEAVING:
			info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).mediaRendererDeviceLeaving(info);
			}
			break;
		case NOTIFY_DEVICE_ARRIVING:
			info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).deviceArriving(info);
			}
			break;
		case NOTIFY_DEVICE_LEAVING:
			info = (UPnPDeviceInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).deviceLeaving(info);
			}
			break;
		case NOTIFY_DEVICE_LISTING_COMPLETED:
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).deviceListingOver();
			}

			break;

		case NOTIFY_AVT_DEVICE_UPDATE:
			Alog.d(TAG, "NOTIFY_AVT_DEVICE_UPDATE");
			UPnPEventInfo eventInfo = (UPnPEventInfo) aMsg.obj;
			for (index = 0; index < n; index++) {

				((IUPnPControlPointCallbacks) mCallbackList.get(index)).avtDeviceUpdate(eventInfo);
			}
			break;

		case NOTIFY_RCS_DEVICE_UPDATE:
			eventInfo = (UPnPEventInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).rcsDeviceUpdate(eventInfo);
			}
			break;
		case NOTIFY_CDS_SYSYTEM_UPDATE:
			eventInfo = (UPnPEventInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).cdsSystemUpdate(eventInfo);
			}
			break;
		case NOTIFY_CDS_CONTAINER_UPDATE:
			Alog.e(TAG + "--Jory", "NOTIFY_CDS_CONTAINER_UPDATE");
			eventInfo = (UPnPEventInfo) aMsg.obj;
			for (index = 0; index < n; index++) {
				((IUPnPControlPointCallbacks) mCallbackList.get(index)).cdsContainerUpdate(eventInfo);
			}
			break;
		case NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED:
			// FOLDER_NAME is read as an int because the producers store it with putInt.
			Bundle b = aMsg.getData();
			String aUdn = b.getString(UDN);
			int foldername = b.getInt("FOLDER_NAME");
			for (index = 0; index < n; index++) {
				((IUPnPMediaServerCallbacks) mServerCallbackList.get(index)).folderScanCompleted(aUdn, foldername);
			}
			break;
		case NOTIFY_INTERNAL_SYS_UPDATE_ID:
			b = aMsg.getData();
			aUdn = b.getString(UDN);
			long uId = b.getLong(UPDATE_ID);
			for (index = 0; index < n; index++) {
				((IUPnPMediaServerCallbacks) mServerCallbackList.get(index)).internalSystemUpdateID(aUdn, uId);
			}
			break;
		case NOTIFY_INTERNAL_FOLDER_SCAN_STARTED:
			b = aMsg.getData();
			aUdn = b.getString(UDN);
			foldername = b.getInt("FOLDER_NAME");
			for (index = 0; index < n; index++) {
				((IUPnPMediaServerCallbacks) mServerCallbackList.get(index)).folderScanStarted(aUdn, foldername);
			}
			break;
		case NOTIFY_INTERNAL_CONTAINER_UPDATE_ID:
			b = aMsg.getData();
			aUdn = b.getString(UDN);
			String containerId = b.getString("CONTAINER_NAME");
			long updateId = b.getLong(UPDATE_ID);
			for (index = 0; index < n; index++) {
				((IUPnPMediaServerCallbacks) mServerCallbackList.get(index)).internalContainerUpdateID(aUdn, containerId,
						updateId);
			}
			break;
		case NOTIFY_ILLEGAL:
			for (index = 0; index < n; index++) {
				((IUPnPMediaServerCallbacks) mServerCallbackList.get(index)).serverIllegalState();
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * All stack setup runs on a new thread, so this returns before the stack is ready.
	 */
	public void initializeStack(String aName, FileSharingState aFileSharingState, boolean aFirstTime, String aPrevUDN) {
		InitializeStackTask isTask = new InitializeStackTask(this, aName, aFileSharingState, aFirstTime, aPrevUDN);
		new Thread(isTask).start();
	}

	/**
	 * True only when the renderer's current URI contains one of the two playlist markers; false
	 * when the control point is not running.
	 */
	public boolean isInPlaylist(String udn) {
		boolean inPlaylist = false;
		if (mIsControlPointRunning) {
			String[] mediaInfo = mControlPoint.getMediaInfo(udn);
			Alog.w(TAG, "isInPlaylist: GetMediaInfo: current URI" + mediaInfo[1]);
			if (mediaInfo[1].contains(PLAYLIST_STREAMING) || mediaInfo[1].contains(PLAYLIST_STATIC)) {
				inPlaylist = true;
			}
		}
		return inPlaylist;
	}

	/**
	 * False when no local UDN is known or aDeviceUDN does not match it exactly.
	 */
	public boolean isLocalDMS(String aDeviceUDN) {
		boolean result = false;
		if (mDeviceUDN != null) {
			if (mDeviceUDN.equals(aDeviceUDN)) {
				result = true;
			}
		}
		return result;
	}

	public boolean isSubscribed(String udn) {
		boolean m = false;
		if (mIsControlPointRunning) {
			m = mControlPoint.isSubscribed(udn);
		}
		return m;
	}

	@Override
	public void mediaRendererDeviceArriving(UPnPDeviceInfo aInfo) {
		Alog.i(TAG + "--Jory", "mediaRendererDeviceArriving(): " + aInfo.getFriendlyName());
		RendererArrivingThread rendererArrivingThread = new RendererArrivingThread(this, TAG + "_1", aInfo);
		rendererArrivingThread.start();
	}

	@Override
	public void mediaRendererDeviceLeaving(UPnPDeviceInfo aInfo) {
		// NOTIFY_RENDERER_LEAVING = 5
		Message message = Message.obtain();
		message.what = NOTIFY_RENDERER_LEAVING;
		message.obj = aInfo;
		Alog.e(TAG + "--Jory", "mediaRendererDeviceLeaving\uff08\uff09: send NOTIFY_RENDERER_LEAVING");
		mHandler.sendMessage(message);
	}

	/**
	 * The local server shows up in discovery too; that copy is not forwarded, because callbacks
	 * already got the announcement from sendArrivalLeavingMessage.
	 */
	@Override
	public void mediaServerDeviceArriving(UPnPDeviceInfo info) {
		// Suppress the local server DMS, while adding it to the local device
		// list.
		String udn = getLocalServerUDN();
		if (udn != null && udn.compareTo(info.getUdn()) == 0) {
			// This is our local server
			mLocalIPAddress = info.getIpaddress();
			// The port comes from the control point, not from the discovered device.
			mLocalPort = getPort();
			Alog.i(TAG, "New DMS: LocalNetworkDMS." + " IP: " + mLocalIPAddress + " Port: " + mLocalPort);
		} else {
			Message message = Message.obtain();
			message.what = NOTIFY_SERVER_ARRIVING;
			message.obj = info;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void mediaServerDeviceLeaving(UPnPDeviceInfo info) {
		Alog.w(TAG + "--Jory", "mediaServerDeviceLeaving()==> info: " + info.getUdn());
		// Suppress the local network DMS to be sent to local device list.
		String udn = getLocalServerUDN();
		Alog.d(TAG + "--Jory", "mediaServerDeviceLeaving()==> localUDN: " + udn);
		if (udn != null && udn.compareTo(info.getUdn()) == 0) {
			// This is our local server
			mLocalIPAddress = info.getIpaddress();
			Alog.e(TAG + "--Jory", "======Lost DMS: LocalNetworkDMS.========");
		} else {
			Alog.d(TAG + "--Jory", "NOTIFY_SERVER_LEAVING");
			Message message = Message.obtain();
			message.what = NOTIFY_SERVER_LEAVING;
			message.obj = info;
			mHandler.sendMessage(message);
			if (udn == null) {
				Alog.e(TAG + "--Jory", "localUDN is NULL");
			}
		}
	}

	/**
	 * Blocks the calling thread while the status is STARTING or STOPPING. When Wi-Fi comes up and
	 * the status is STOPPED it starts the control point and, on success with PUBLIC sharing, the
	 * network server. When Wi-Fi goes down and the status is STARTED it stops the network server
	 * and then the control point.
	 */
	public void networkChangeNotification(boolean aWifiState) {
		Alog.i(TAG, "networkChangeNotification: " + aWifiState);
		mWifiSate = aWifiState;
		if (mWifiSate == true) {
			// IP becomes available.
			Alog.i(TAG, "networkChangeNotification: mControlpointStatus state: " + mControlpointStatus
					+ "Wait, if STOPPING or STARTING");
			// Polls every 500 ms with no time limit; an interrupt is logged and the wait goes on.
			while (mControlpointStatus == ControlpointStatus.STOPPING
					|| mControlpointStatus == ControlpointStatus.STARTING) {
				// Sleep and wait for the completion of stopping or
				// starting
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Alog.e(TAG, "InterruptedException in initializeStack: " + e.getMessage());
				}
			}

			if (mControlpointStatus == ControlpointStatus.STOPPED) {
				Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus + "Invoke startCP.");
				// The local address and port are taken from mMSBinder after the restart, whatever
				// startControlPoint returned.
				int startResult = startControlPoint();
				mLocalIPAddress = mMSBinder.getIP();
				mLocalPort = mMSBinder.getPort();

				Alog.i(TAG, "networkChangeNotification: mLocalIPAddress: " + mLocalIPAddress + " mLocalPort: " + mLocalPort);

				// Start the network DMS if public sharing is on.
				if (startResult == 0) { // Success
					if (mfileShareState == FileSharingState.PUBLIC) {
						Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus
								+ "Invoke startNetworkDMS.");
						startNetworkDMS(mFriendlyName, mDeviceUDN);
					}
				}
			} else {
				Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus);
			}
		} else {
			// IP becomes un-available.
			Alog.i(TAG, "networkChangeNotification: mControlpointStatus state: " + mControlpointStatus
					+ "Wait, if STOPPING or STARTING");
			while (mControlpointStatus == ControlpointStatus.STOPPING
					|| mControlpointStatus == ControlpointStatus.STARTING) {
				// Sleep and wait for the completion of stopping or
				// starting
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Alog.e(TAG, "InterruptedException in initializeStack: " + e.getMessage());
				}
			}

			// Only STARTED leads to a stop; STOPPED needs nothing.
			if (mControlpointStatus == ControlpointStatus.STARTED) {
				// If we strated the UPnP Stack.
				Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus + "Invoke stopNetworkDMS.");
				stopNetworkDMS();
				Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus + "Invoke stopControlPoint.");
				stopControlPoint();
			} else {
				Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus);
			}
		}
	}

	public int next(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.next(udn);
		} else {
			return -1;
		}
	}

	/**
	 * LOCAL and OFF also stop the network server; PUBLIC starts it only when Wi-Fi is on and the
	 * control point has started, and otherwise networkChangeNotification starts it later when
	 * Wi-Fi comes up.
	 */
	public void onFileSharingStatusChanged(FileSharingState state) {
		Alog.i(TAG, "file sharing status changed to : " + state + ", WIFI state: " + mWifiSate);
		mfileShareState = state;
		if (mfileShareState == FileSharingState.OFF) {
			// User intentionally disabled file sharing.
			stopLocalDMS();
			stopNetworkDMS();
		} else if (mfileShareState == FileSharingState.LOCAL) {
			startLocalDMS();
			stopNetworkDMS();
		} else { // public sharing i.e firstTime case or Change from Local to
					// Public.
			// Start Local sharing.
			startLocalDMS();
			if (mWifiSate && mControlpointStatus == ControlpointStatus.STARTED) {
				// Wifi is turned on, and controlpoint has started,
				startNetworkDMS(mFriendlyName, mDeviceUDN);
			}
		}
	}

	@Override
	public void onFolderScanCompleted(String aUdn, int aFoldername) {
		Alog.i(TAG, "onFolderScanCompleted: " + aFoldername);
		Message m = Message.obtain(mHandler, NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED);
		Bundle b = new Bundle();
		b.putString(UDN, aUdn);
		b.putInt("FOLDER_NAME", aFoldername);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	@Override
	public void onInternalContainerUpdate(String aUdn, String aContainerID, long aUpdateId) {
		Alog.i(TAG, "onInternalContainerUpdate: " + aContainerID);
		Message m = Message.obtain(mHandler, NOTIFY_INTERNAL_CONTAINER_UPDATE_ID);
		Bundle b = new Bundle();
		b.putString(UDN, aUdn);
		b.putString("CONTAINER_NAME", aContainerID);
		b.putLong(UPDATE_ID, aUpdateId);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	@Override
	public void onInternalSystemUpdate(String aUdn, long aUpdateId) {
		Alog.i(TAG, "onInternalSystemUpdate: " + aUpdateId);
		Message m = Message.obtain(mHandler, NOTIFY_INTERNAL_SYS_UPDATE_ID);
		Bundle b = new Bundle();
		b.putString(UDN, aUdn);
		b.putLong(UPDATE_ID, aUpdateId);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	@Override
	public void onStartFolderScan(String aUdn, int aFoldername) {
		Alog.i(TAG, "onStartFolderScan: " + aFoldername);
		Message m = Message.obtain(mHandler, NOTIFY_INTERNAL_FOLDER_SCAN_STARTED);
		Bundle b = new Bundle();
		b.putString(UDN, aUdn);
		b.putInt("FOLDER_NAME", aFoldername);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	public int pause(String udn) {
		int res = -1;
		if (mIsControlPointRunning) {
			res = mControlPoint.pause(udn);
		}

		return res;
	}

	public int play(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.play(udn);
		} else {
			return -1;
		}
	}

	public int prepareToRemoveAndScan() {
		int result = -1;
		if (mIsControlPointRunning) {
			result = mControlPoint.prepareToRemoveAndScan();
		}
		return result;
	}

	public int previous(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.previous(udn);
		} else {
			return -1;
		}
	}

	/**
	 * Replaces any earlier callbacks rather than adding to them, then posts NOTIFY_UPNP_ENABLED so
	 * the new control-point callback gets serviceEnabled.
	 */
	public void registerDLNACPAndDMSCallbacks(IUPnPControlPointCallbacks aDLNACPCallBack,
			IUPnPMediaServerCallbacks aDLNADMSCallBack) {
		Alog.i(TAG, "registerDLNACPAndDMSCallbacks: ");
		mCallbackList.clear();
		mCallbackList.add(aDLNACPCallBack);

		mServerCallbackList.clear();
		mServerCallbackList.add(aDLNADMSCallBack);
		mHandler.sendEmptyMessage(NOTIFY_UPNP_ENABLED);
	}

	public boolean renamePlaylist(String aOldPlaylistName, String aNewPlaylistName) {
		Alog.d(TAG, "rename:  oldname: " + aOldPlaylistName + "   newName: " + aNewPlaylistName);
		boolean result = false;
		if ((aOldPlaylistName != null) && (aNewPlaylistName != null)) {
			result = mPlaylistManager.renamePlaylist(aOldPlaylistName, aNewPlaylistName);
		}
		return result;
	}

	/**
	 * Returns -1 for a null name or array, JNI_E_PLAYLISTSIZE_EXCEEDS above PLAYLIST_MAX_ALLOWED
	 * objects without saving, and otherwise the playlist manager's result.
	 */
	public int savePlaylist(String aPlaylistName, UPnPAVObject[] aObject) {
		int result = -1;
		if ((aObject == null) || (aPlaylistName == null)) {
			Alog.e(TAG, "ERROR in savePlaylist");
		} else {
			Alog.d(TAG, "save playlist: " + aPlaylistName + "   No of objects: " + aObject.length);
			if (aObject.length <= PLAYLIST_MAX_ALLOWED) {
				result = mPlaylistManager.savePlaylist(aPlaylistName, aObject);
			} else {
				result = JNI_E_PLAYLISTSIZE_EXCEEDS;
			}
		}

		return result;
	}

	public void scanForUpdates() {
		mMSBinder.scanForUpdates();
	}

	/**
	 * The control point query is built from the property ID, the chosen operator and the search
	 * string; when not running, only a search on the local server's UDN is forwarded.
	 */
	public UPnPAVObject[] search(String udn, String objectID, String uPNPPropertyId, SearchCondition searchCondition,
			String searchString, int amount, int startingindex) {
		String searchCriteria = null;
		UPnPAVObject[] res = null;
		if (searchCondition == SearchCondition.AnyOfTheWord) {
			searchCriteria = SEARCH_CONDITION_STR_CONTAINS;
		} else if (searchCondition == SearchCondition.ExactPhrase) {
			searchCriteria = SEARCH_CONDITION_STR_EXACTPHRASE;
		} else {
			return res;
		}

		if (mIsControlPointRunning) {
			res = mControlPoint.search(udn, objectID, uPNPPropertyId, searchCriteria, searchString, amount, startingindex);
		} else if (udn != null && udn.compareTo(mDeviceUDN) == 0) { // Represents
																	// the local
																	// device.
			res = mControlPoint.search(udn, objectID, uPNPPropertyId, searchCriteria, searchString, amount, startingindex);
		}
		return res;
	}

	public boolean searchAllDevices() {
		boolean m = false;

		if (mIsControlPointRunning) {
			m = mControlPoint.searchAllDevices();
		}
		return m;
	}

	public int searchDevice(String udn) {
		int m = -1;
		if (mIsControlPointRunning) {
			m = mControlPoint.searchDevice(udn);
		}
		return m;
	}

	public int seekByTime(String udn, int timeInSeconds) {
		if (mIsControlPointRunning) {
			return mControlPoint.seekByTime(udn, timeInSeconds);
		} else {
			return -1;
		}
	}

	/**
	 * A negative track index returns -1 without reaching the control point.
	 */
	public int selectTrack(String udn, int trackIndex) {
		Alog.d(TAG, "Select track: " + trackIndex);
		if (mIsControlPointRunning && trackIndex >= 0) {
			return mControlPoint.selectTrack(udn, trackIndex);
		} else {
			return -1;
		}
	}

	/**
	 * When running, all three arguments must be non-null; when not running, only the local
	 * server's UDN is accepted, again with non-null track and position.
	 */
	public int setLastPlaybackPosition(String udn, String aTrackId, String aPosition) {
		Alog.d(TAG, "set lastplayback position: " + aPosition);
		if (mIsControlPointRunning && udn != null && aTrackId != null && aPosition != null) {
			return mControlPoint.setLastPlaybackPosition(udn, aTrackId, aPosition);
		} else if (udn != null && udn.compareTo(mDeviceUDN) == 0) {
			if (aTrackId != null && aPosition != null) {
				return mControlPoint.setLastPlaybackPosition(udn, aTrackId, aPosition);
			}
		}
		return -1;
	}

	public int setMute(String udn, boolean mute) {
		if (mIsControlPointRunning) {
			return mControlPoint.setMute(udn, mute);
		} else {
			return -1;
		}
	}

	/**
	 * Does nothing until the local UDN is known; otherwise callbacks see the server leave under
	 * the old name and return under the new one.
	 */
	public void setName(String aFriendlyName) {
		String udn = getLocalServerUDN();
		if (udn != null) {
			// Give the old name to live devices, and remove it from their
			// device list.
			// Give the new name.
			sendArrivalLeavingMessage(udn, false);
			mFriendlyName = aFriendlyName;
			mMSBinder.setName(aFriendlyName);
			sendArrivalLeavingMessage(udn, true);
		}
	}

	public void setShutDownStatus(ControlpointStatus mmControlpointStatus) {
		mControlpointStatus = mmControlpointStatus;
	}

	/**
	 * Sends the tracks to the renderer in chunks. Each chunk gathers tracks until their summed
	 * integer value 64 reaches aPlayWithSeconds. Returns 0 on full success, -1 when not running,
	 * on a failed first chunk or on a prefetch below PLAYLIST_MAX_SIZE_PER_OBJECT, and the count
	 * of earlier tracks when a later chunk fails. Other outcomes give JNI_E_PARAMETER_NULL,
	 * JNI_E_FUNCTION_NOT_SUPPORTED, JNI_E_PLAY_ONGOING or JNI_E_PLAYLISTSIZE_EXCEEDS.
	 */
	public int setStreamingPlaylist(String udn, UPnPAVObject[] aUPnPAVObject, int aPlayWithSeconds, int aPrefetchInSeconds) {
		int result = 0;
		if (mIsControlPointRunning) {
			// Index of the next track to be sent.
			int indexOfLocalMediaObject = 0;
			String playlistOption = "Initial";

			ArrayList<UPnPAVObject> chunk = new ArrayList<UPnPAVObject>();
			stopPlaylist = false;

			// Runs before the argument checks, so it happens even when the call then fails.
			mMSBinder.InitializeMediaServer(getLocalServerUDN());

			// Negative seconds or a null array return JNI_E_PARAMETER_NULL.
			if (aPlayWithSeconds >= 0 && aPrefetchInSeconds >= 0 && aUPnPAVObject != null) {
				// Only a result of exactly 1 counts as supported; anything else returns
				// JNI_E_FUNCTION_NOT_SUPPORTED.
				int actionExists = mControlPoint.checkIfActionExist(udn, "AVT", "SetStreamingPlaylist");
				if (actionExists == 1) {
					int playlistSize = aUPnPAVObject.length;

					if (aPrefetchInSeconds < PLAYLIST_MAX_SIZE_PER_OBJECT) {
						Alog.e(TAG, "playlist: playlistTotalLengthAvail is less than size of 1 item:\n");
						return -1;
					}
					// playGoingOn is cleared after the loop, so it is released on normal exit and
					// on chunk failure.
					if (!playGoingOn) {
						playGoingOn = true;
						int sentTotalCount = 0;
						int NoOfTracksSentSuccesfully = 0;
						// Algorithm:
						// 1) Format the array of tracks by formatting the
						// thumbnail
						// Linearly search the array of tracks.
						// 2) Pass the array of tracks, and group them and loop
						// until you send everything.
						while (!stopPlaylist && (result == 0) && indexOfLocalMediaObject < playlistSize
								&& (aPrefetchInSeconds - sentTotalCount) > aPlayWithSeconds) {
							// The outer loop runs while aPrefetchInSeconds minus the number of
							// tracks accepted so far stays above aPlayWithSeconds. Example with
							// 1800 and 600: it continues while fewer than 1200 tracks have been
							// accepted.
							chunk.clear();
							// If the first track's value alone reaches aPlayWithSeconds, the inner
							// loop does not run and the chunk sent is empty.
							int trackTimeInSec = aUPnPAVObject[indexOfLocalMediaObject].getIntegerValue(64);
							// Example with aPlayWithSeconds 600 and track values 200, 250, 300:
							// 200 adds track 0, 450 adds track 1, 750 stops, so the chunk holds
							// two tracks and the next chunk starts at track 2.
							while (trackTimeInSec < aPlayWithSeconds) {

								String ip = getLocalServerUDN();
								// Only objects whose string value 66 equals the local UDN are
								// served locally and get their URLs rewritten to the current
								// address.
								if (ip != null && ip.compareTo(aUPnPAVObject[indexOfLocalMediaObject].getStringValue(66)) == 0) {
									String url = aUPnPAVObject[indexOfLocalMediaObject].getResourceValue(35, 0);
									url = changeLocalServerIP(url);
									String altUrl = aUPnPAVObject[indexOfLocalMediaObject].getStringValue(22);
									altUrl = changeLocalServerIP(altUrl);
									aUPnPAVObject[indexOfLocalMediaObject].setAlbumArt(altUrl);

									if (aUPnPAVObject[indexOfLocalMediaObject].getNumOfRes() > 1) {
										altUrl = aUPnPAVObject[indexOfLocalMediaObject].getResourceValue(35, 1);
										altUrl = changeLocalServerIP(altUrl);
										aUPnPAVObject[indexOfLocalMediaObject].setResourceValue(35, 1, altUrl);
									}

									if (url != null) {
										aUPnPAVObject[indexOfLocalMediaObject].setResourceValue(35, 0, url);
									}
								}
								// The object is added whether or not its URLs were rewritten.
								chunk.add(aUPnPAVObject[indexOfLocalMediaObject]);
								indexOfLocalMediaObject++;
								// Stops at the end of the array before reading a track that does
								// not exist.
								if (indexOfLocalMediaObject >= playlistSize) {
									break;
								}
								trackTimeInSec = trackTimeInSec
										+ aUPnPAVObject[indexOfLocalMediaObject].getIntegerValue(64);
							}

							// The first chunk is sent with option Initial and every later one with
							// Continue.
							int returnValue = mControlPoint.setStreamingPlaylist(udn,
									(UPnPAVObject[]) chunk.toArray(new UPnPAVObject[chunk.size()]), aPlayWithSeconds,
									aPrefetchInSeconds, playlistOption);
							Alog.i(TAG, "playlist: return value: " + returnValue);

							// A value above 1000 encodes the accepted count, so 1003 means three
							// tracks. A lower value on the first chunk, where the index equals the
							// chunk size, gives -1. On a later chunk it gives the number of tracks
							// in earlier chunks: failing a 3-track chunk at index 7 gives 4. Any
							// non-zero result ends the loop.
							if (returnValue > 1000) {
								NoOfTracksSentSuccesfully = returnValue - 1000;
								sentTotalCount = sentTotalCount + NoOfTracksSentSuccesfully;
								result = 0;
								Alog.i(TAG, "playlist: totally sent: " + indexOfLocalMediaObject + "   recurringSize: "
										+ sentTotalCount + ",  playlistTotalLengthAvail: " + aPrefetchInSeconds);
							} else if (indexOfLocalMediaObject == chunk.size()) {
								// Failure right in the very beginning.
								Alog.d(TAG, "playlist: error in first chunk: " + returnValue);
								result = -1;
							} else {
								// Delivered part of the playlist.
								result = indexOfLocalMediaObject - chunk.size();
								Alog.d(TAG, "playlist: error in later chunks, total sent: " + result);
							}
							// Set after the first pass, so only the opening chunk is sent as
							// Initial.
							playlistOption = "Continue";
						}
						playGoingOn = false;
						Alog.d(TAG, "playlist: final count:" + (playlistSize - indexOfLocalMediaObject));
						// Example: 10 tracks with the loop ending at index 8 leaves 2 unsent and
						// returns 735; with exactly one track left the result stays 0.
						if (result == 0 && ((playlistSize - indexOfLocalMediaObject) > 1)) {
							result = JNI_E_PLAYLISTSIZE_EXCEEDS;
						}
					} else {
						Alog.i(TAG, "playlist: previous playlist is going on\n");
						result = JNI_E_PLAY_ONGOING;
					}
				} else {
					result = JNI_E_FUNCTION_NOT_SUPPORTED;
				}
			} else {
				result = JNI_E_PARAMETER_NULL;
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Forwards the object through getRendererItemInfo; -1 when not running.
	 */
	public int setSubtitleInfo(String udn, UPnPAVObject uPnPAVObject) {
		if (mIsControlPointRunning) {
			return mControlPoint.getRendererItemInfo(udn, uPnPAVObject);
		} else {
			return -1;
		}
	}

	/**
	 * Forwards to the zoom, pan and rotate transform call; -1 when not running.
	 */
	public int setTransform(String udn, UPnPTransformSetting[] uPnPTransSettings) {
		if (mIsControlPointRunning) {
			return mControlPoint.setZoomPanRotateTransform(udn, uPnPTransSettings);
		} else {
			return -1;
		}
	}

	/**
	 * For locally served objects, rewrites the primary resource URL, the album art and any second
	 * resource to the current local address first. A null primary URL returns SERVER_NOT_STARTED
	 * without sending. Objects from other servers are sent unchanged; -1 when not running.
	 */
	public int setUrl(String udn, UPnPAVObject uPnPAVObject) {
		int result = -1;
		if (mIsControlPointRunning) {
			String localServerUDN = getLocalServerUDN();
			if (localServerUDN != null && localServerUDN.compareTo(uPnPAVObject.getStringValue(66)) == 0) {

				String url = uPnPAVObject.getResourceValue(35, 0/* resource index */);
				url = changeLocalServerIP(url);

				String altUrl = uPnPAVObject.getStringValue(22);
				altUrl = changeLocalServerIP(altUrl);
				uPnPAVObject.setAlbumArt(altUrl);

				if (uPnPAVObject.getNumOfRes() > 1) {
					altUrl = uPnPAVObject.getResourceValue(35, 1);
					altUrl = changeLocalServerIP(altUrl);
					uPnPAVObject.setResourceValue(35, 1, altUrl);
				}

				if (url != null) {
					// The local server is initialized with its UDN before the renderer is pointed
					// at its URL.
					mMSBinder.InitializeMediaServer(localServerUDN);
					uPnPAVObject.setResourceValue(35, 0, url);
					result = mControlPoint.setUrl(udn, uPnPAVObject);
				} else {
					Alog.i(TAG, "setUrl: newPath is Null.");
					result = SERVER_NOT_STARTED;
				}
			} else {
				result = mControlPoint.setUrl(udn, uPnPAVObject);
			}
		}
		return result;
	}

	public int setVolume(String udn, int volume, boolean master) {
		if (mIsControlPointRunning) {
			return mControlPoint.setVolume(udn, volume, master);
		} else {
			return -1;
		}
	}

	/**
	 * Stops the network server, the local server and then the control point. Sets STOPPED at once,
	 * even though deviceRemovalCompleted may still arrive later and post NOTIFY_UPNP_DISABLED.
	 */
	public void shutdown() {
		Alog.i(TAG, "DLNA: CP Binder shutdown 1.");
		stopNetworkDMS();
		stopLocalDMS();
		stopControlPoint();

		Alog.i(TAG, "DLNA: CP Binder shutdown 2.");
		if (mControlPoint != null) {
			mControlPoint.clearReferernce();
		}
		mControlpointStatus = ControlpointStatus.STOPPED;
	}

	/**
	 * Runs shutdown on its own thread so the caller does not block.
	 */
	public void shutdownAsync() {
		ShutdownThread shutdownThread = new ShutdownThread(this, "ShutDown");
		shutdownThread.start();
	}

	public int stop(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.stop(udn);
		} else {
			return -1;
		}
	}

	public void subscribe(String udn) {
		if (mIsControlPointRunning) {
			mControlPoint.subscribe(udn);
		}
	}

	public String tadGetPlaybackPosition(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.tadGetPlaybackPosition(udn);
		} else {
			return null;
		}
	}

	public int tadPause(String udn) {
		if (mIsControlPointRunning) {
			return mControlPoint.tadPause(udn);
		} else {
			return -1;
		}
	}

	public int tadTimeSeek(String udn, String time) {
		if (mIsControlPointRunning) {
			return mControlPoint.tadTimeSeek(udn, time);
		} else {
			return -1;
		}
	}

	public void unRegisterDLNACPAndDMSCallbacks(IUPnPControlPointCallbacks aDLNACPCallBack,
			IUPnPMediaServerCallbacks aDLNADMSCallBack) {
		Alog.i(TAG, "unRegisterDLNACPAndDMSCallbacks: ");
		// Removes just the given callbacks; a callback that was never registered leaves the lists
		// unchanged.
		mCallbackList.remove(aDLNACPCallBack);
		mServerCallbackList.remove(aDLNADMSCallBack);
	}

	/**
	 * Also sets stopPlaylist, so a running setStreamingPlaylist ends at its next loop check; does
	 * nothing when the control point is not running.
	 */
	public void unSubscribe(String udn) {
		if (mIsControlPointRunning) {
			stopPlaylist = true;
			mControlPoint.unSubscribe(udn);
		}
	}

	/**
	 * Calls the control point directly, with no check on its running state.
	 */
	public String uriToFilename(String aArg0) {
		return mControlPoint.uriToFilename(aArg0);
	}

}
