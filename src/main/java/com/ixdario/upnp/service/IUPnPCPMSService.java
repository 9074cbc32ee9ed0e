/*
 * Declares the calls a client makes through UPnPCPMSBinder: browsing and searching media servers,
 * driving a renderer's transport, volume, playlist and transforms, keeping saved playlists,
 * discovering devices, and bringing up, naming and reconfiguring the stack. Every call with a udn
 * parameter takes it first. The first twenty-nine calls declare RemoteException, and none from
 * deletePlaylist onward does.
 */
package com.ixdario.upnp.service;

import android.os.RemoteException;

import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPTransform;
import com.ixdario.upnp.UPnPTransformSetting;

/**
 * The control point as UPnPCPMSWrapper hands it out (UPnPCPMSBinder implements it). As on a binder
 * interface, the calls declare RemoteException, save those its callers make without catching it.
 */
public interface IUPnPCPMSService {
	UPnPAVObject[] browse(String udn, String objectID, int amount, String sort, int filteringssettings, int startingindex, String fileter) throws RemoteException;

	UPnPAVObject getAVObject(String objectId) throws RemoteException;

	String[] getMediaInfo(String udn) throws RemoteException;

	boolean getMute(String udn) throws RemoteException;

	UPnPPlaylist getPlaylistInfo(String udn) throws RemoteException;

	String[] getPositionInfo(String udn) throws RemoteException;

	String getProtocolInfo(String udn) throws RemoteException;

	String[] getTransportInfo(String udn, int index) throws RemoteException;

	int getVolume(String udn, boolean master) throws RemoteException;

	boolean isInPlaylist(String udn) throws RemoteException;

	boolean isLocalDMS(String aDeviceUDN) throws RemoteException;

	int next(String udn) throws RemoteException;

	int pause(String udn) throws RemoteException;

	int play(String udn) throws RemoteException;

	int prepareToRemoveAndScan() throws RemoteException;

	int previous(String udn) throws RemoteException;

	int savePlaylist(String aPlaylistName, UPnPAVObject[] aObject) throws RemoteException;

	/**
	 * The condition type is nested in UPnPCPMSBinder, so any implementer or caller of this
	 * interface also depends on that class.
	 */
	UPnPAVObject[] search(String udn, String objectID, String uPNPPropertyId, UPnPCPMSBinder.SearchCondition searchCondition, String searchString, int amount, int startingindex) throws RemoteException;

	/**
	 * SearchAllDevicesThread runs this on its own thread. It sets the binder's
	 * mSearchAllDevicesAsyncDone only after this returns, so the flag stays false for as long as
	 * the search blocks.
	 */
	boolean searchAllDevices() throws RemoteException;

	int searchDevice(String udn) throws RemoteException;

	int seekByTime(String udn, int timeInSeconds) throws RemoteException;

	int selectTrack(String udn, int trackIndex) throws RemoteException;

	int setMute(String udn, boolean mute) throws RemoteException;

	int setStreamingPlaylist(String udn, UPnPAVObject[] aUPnPAVObject, int aPlayWithSeconds, int aPrefetchInSeconds) throws RemoteException;

	int setTransform(String udn, UPnPTransformSetting[] uPnPTransSettings) throws RemoteException;

	int setUrl(String udn, UPnPAVObject uPnPAVObject) throws RemoteException;

	int setVolume(String udn, int volume, boolean master) throws RemoteException;

	int stop(String udn) throws RemoteException;

	String uriToFilename(String aArg0) throws RemoteException;

	/**
	 * RemoteException is checked, so an implementation cannot throw it from this call or any call
	 * after it, and callers have nothing to catch here.
	 */
	boolean deletePlaylist(String aPlaylistName);

	UPnPTransform[] getAllowedTransforms(String udn);

	UPnPAVObject[] getSavedPlaylist(String aPlaylistName);

	String[] getSavedPlaylistNames();

	/**
	 * This takes the same UPnPCPMSBinder.FileSharingState type that onFileSharingStatusChanged
	 * receives later during start-up.
	 */
	void initializeStack(String aName, UPnPCPMSBinder.FileSharingState aFileSharingState, boolean aFirstTime, String aPrevUDN);

	boolean isSubscribed(String udn);

	/**
	 * InitializeStackTask calls this with its Wi-Fi flag after it stores the friendly name and UDN
	 * on the binder, and before it reports the sharing state.
	 */
	void networkChangeNotification(boolean aWifiState);

	/**
	 * InitializeStackTask calls this last, passing the sharing state it was constructed with.
	 */
	void onFileSharingStatusChanged(UPnPCPMSBinder.FileSharingState state);

	boolean renamePlaylist(String aOldPlaylistName, String aNewPlaylistName);

	int setLastPlaybackPosition(String udn, String aTrackId, String aPosition);

	/**
	 * The friendly name is a plain string; InitializeStackTask writes it straight into the
	 * binder's field instead of calling this.
	 */
	void setName(String aFriendlyName);

	int setSubtitleInfo(String udn, UPnPAVObject uPnPAVObject);

	void subscribe(String udn);

	String tadGetPlaybackPosition(String udn);

	int tadPause(String udn);

	int tadTimeSeek(String udn, String time);

	void unSubscribe(String udn);
}
