/*
 * Keeps one shared list of known devices and merges what network service discovery, DLNA server
 * and renderer announcements, usage events and manually added TVs report into single entries,
 * matched by serial number, UDN or IP. All work runs on a private looper thread started by
 * start(). run() creates a Handler, registers it for the bus events, loads stored devices and
 * starts discovery, and handleMessage then sends each event to a handler method. Control commands
 * use messages whose what is 1000, with the command in arg1, and each sender first removes pending
 * control messages so only the newest one runs. When an entry reported lost is left with no
 * capability, it is removed from the list.
 */
package com.ixdario.philipstvapp.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.MetricCategory;
import com.ixdario.philipstvapp.infra.MetricGroup;
import com.ixdario.philipstvapp.request.TvContextRequest;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IpDetails;
import com.ixdario.philipstvapp.tvdata.PairingState;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.tvdata.UsageEventInfo;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.upnp.UPnPDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main manager for 'Network' components.  E.g. UPnP, DLNA servers discovery
 */
public class DeviceManager implements Handler.Callback, ControlPointService, Runnable
{
	static final String TAG = DeviceManager.class.getSimpleName();
	/**
	 * The list of interested events by this manager
	 */
	private static final EventType[] deviceEvents = new EventType[]
			{EventType.NSD_DEVICE_DISCOVERED_TV, EventType.NSD_DEVICE_LOST_TV, EventType.DLNA_DEVICE_DISCOVERED_SERVER, EventType.DLNA_DEVICE_DISCOVERED_RENDERER,
					EventType.DLNA_DEVICE_LOST_SERVER, EventType.DLNA_DEVICE_LOST_RENDERER, EventType.JN_TV_NOT_REACHABLE, EventType.USAGE_LOGGING_EVENT_DISCOVERED_TV,EventType.MANUALY_ADDED_DEVICE_DETECTED,
					EventType.MANUALY_ADDED_DEVICE_UNREACHABLE, EventType.NM_WIFI_ENABLED, EventType.NM_WIFI_DISABLED};

	/**
	 * Control command codes carried in arg1 of messages whose what is 1000; handleMessage switches
	 * on them, and RESCAN_MESSAGE also uses arg2 as a flag.
	 */
	private static final int RESCAN_MESSAGE = 3;

	private static final int SERVICE_PAUSED = 1;

	private static final int SERVICE_RESUMED = 2;

	private static final int SERVICE_STARTED = 4;

	private static final int SERVICE_STOPPED = 5;
	/**
	 * The known devices.  Access is synchronized on this list.
	 */
	private final List devices = new ArrayList(40);
	private final AppEngine engine;
	/**
	 * Runs service discovery. The control commands stop, start and restart it, and its handler
	 * runs the delayed RescanMessageTask.
	 */
	public final NsdDeviceManager store;
	/**
	 * Indicates if all services (NSD & DLNA) were stopped by state change
	 */
	private boolean paused = false;
	/**
	 * Set on the looper thread in run() and cleared by the SERVICE_STOPPED command. While it is
	 * null, isRunning is false and the pause, resume, stop and rescan senders queue nothing.
	 */
	private Handler handler = null;
	/**
	 * Set when a rescan message is handled and cleared by restoreOldDevicesList(). While it is
	 * set, TV-not-reachable events and a Wi-Fi re-enable start no new rescan.
	 */
	boolean rescanning = false;
	/**
	 * -1 until the first Wi-Fi event, 0 after Wi-Fi is disabled, 1 after it is enabled. Only a
	 * move from 0 to 1 can start a rescan.
	 */
	private int wifiState = -1;

	DeviceManager(AppEngine engine)
	{
		super();
		this.engine = engine;
		this.store = new NsdDeviceManager(engine);
	}

	/**
	 * Folds one TV found by discovery, or added by hand, into the list. It uses an entry with the
	 * same serial number if there is one, else a DLNA-only entry at the same IP, else a new entry.
	 * Any other DLNA-only entry at that IP is merged into it, all entries tied to the host are
	 * collapsed by mergeMultipleDevices, the result is persisted, and finally a TV context GET
	 * request is sent to the chosen entry.
	 */
	private void handleNsdDevice(TvDevice tvDevice)
	{
		String deviceIp = tvDevice.host;
		String deviceSerialNumber = tvDevice.serialNumber;
		// The connected flag of the discovered TV is what marks a manual add here. For such adds,
		// the first manual entry in list order is removed once 20 are already held.
		boolean isManuallyAdded = tvDevice.connected;
		new StringBuilder().append("onNsdDeviceDiscovered()==> -----Name&IP: ").append(tvDevice.friendlyName).append('-').append(tvDevice.host);
		new StringBuilder().append("                       ==> -------Model: ").append(tvDevice.firmware);
		new StringBuilder().append("                       ==> --------Slno: ").append(tvDevice.serialNumber);
		new StringBuilder().append("                       ==> Service Name: ").append(tvDevice.uniqueId);
		new StringBuilder().append("                       ==> ----DeviceID: ").append(tvDevice.deviceType);
		new StringBuilder().append("                       ==> -Net Version: ").append(tvDevice.friendlyModel);
		new StringBuilder().append("                       ==> paired in TV: ").append(tvDevice.model);

		if(isManuallyAdded )
		{
			//Max 20 manually added devices. Remove one device when the limit is reached
			if (countManualDevices() >= 20) removeFirstManualDevice();
		}

		// Match candidates: an entry with the same serial, and entries without a serial at the
		// same active IP, split into renderer-only (DMR UDN set) and server-only (only a device
		// UDN set).
		AppDevice nsdDevice = null;
		AppDevice dmsOnlyDevice = null;
		AppDevice dmrOnlyDevice = null;
		synchronized(devices)
		{
			new StringBuilder().append("onNsdDeviceDiscovered()==> Devices size: ").append(devices.size());
			int i=0;
			for(final Object deviceItem : devices)
			{
				i++;
				AppDevice appDevice = (AppDevice) deviceItem;
				String id = appDevice.getSerialNumber();
				new StringBuilder().append("onNsdDeviceDiscovered()==>Item ").append(i).append(" :==> ").append(appDevice);
				// Entries with a serial number are matched only by serial; entries without one can
				// only match by active IP.
				if (id != null)
				{
					// Only the first serial match is used. Later entries with the same serial are
					// neither merged nor removed.
					if (nsdDevice == null)
					{
						if (valuesMatch(deviceSerialNumber, id))
						{
							nsdDevice = appDevice;
							// When the reported model value equals "false", ignoring case, and the
							// entry is paired, whatever device is currently selected is deselected
							// (not only this one) and AE_TV_SELECTION_CHANGE is posted. In either
							// case the entry is switched to digest auth with pairing state
							// PAIR_RESTART.
							if(tvDevice.model!=null && tvDevice.model.equalsIgnoreCase("false"))
							{
								if(nsdDevice.isPaired()) {
									if(engine.selectedDevice != null) {
										new StringBuilder().append("setSelectedDevice()==> deselecting the TV:").append(engine.selectedDevice);
										engine.selectedDevice.setSelected(false, false);
										engine.selectedDevice = null;
									}
									EventBus.post(EventType.AE_TV_SELECTION_CHANGE);
								}
								nsdDevice.setDigestAuth();
								nsdDevice.syncTask.pairingState = PairingState.PAIR_RESTART;
							}


							new StringBuilder().append(TAG).append("--Neek");
							// The capability event and TV count update happen only when
							// mergeTvDevice returns true. A false return on a manually added entry
							// posts MANUALY_ADDED_DEVICE_ALREADY_PAIRED instead.
							if (appDevice.mergeTvDevice(tvDevice))
							{
								new StringBuilder().append(TAG).append("--Neek");
								EventBus.post(EventType.ADM_TV_CAPABILITY_ADDED, appDevice);
								updateTvCount();
							}else{
								if (nsdDevice.isManuallyAdded())
								{
									EventBus.post(EventType.MANUALY_ADDED_DEVICE_ALREADY_PAIRED);
								}
							}

						}
					}
				}
				else
				{
					// A later IP match of the same kind overwrites an earlier one, so at most one
					// renderer-only and one server-only entry are kept as candidates.
					boolean isMatch = valuesMatch(deviceIp, appDevice.getActiveIp());
					if (isMatch)
					{
						if (appDevice.getDmrUdn() != null)
						{
							dmrOnlyDevice = appDevice;
						}
						else if (appDevice.getDeviceUdn() != null)
						{
							dmsOnlyDevice = appDevice;
						}
					}
				}
			}
			// With no serial match, a DLNA-only entry at the same IP becomes the TV entry.
			// Clearing that candidate keeps it from being removed below, while the other
			// candidate, if set, is still merged in.
			if (nsdDevice == null && (dmsOnlyDevice != null || dmrOnlyDevice != null))
			{
				new StringBuilder().append(TAG).append("--Neek");
				// Prefer the renderer-only device; the other one is merged into it below
				if (dmrOnlyDevice != null) {
					nsdDevice = dmrOnlyDevice;
					dmrOnlyDevice = null;
				}else{
					nsdDevice = dmsOnlyDevice;
					dmsOnlyDevice = null;
				}
				new StringBuilder().append(TAG).append("--Neek");
				if(nsdDevice.mergeTvDevice(tvDevice)) {
					new StringBuilder().append(TAG).append("--Neek");
					EventBus.post(EventType.ADM_TV_CAPABILITY_ADDED, nsdDevice);
					updateTvCount();
				}else{
					new StringBuilder().append(TAG).append("--Neek");
				}
			}
			// Nothing matched, so a new entry is built from the discovered TV, appended and
			// announced.
			if(nsdDevice == null)
			{
				new StringBuilder().append(TAG).append("--Neek");

				new StringBuilder().append(TAG).append("--Neek");
				nsdDevice = new AppDevice(tvDevice);
				devices.add(nsdDevice);
				new StringBuilder().append("onNsdDeviceDiscovered()==>mDevices add: ").append(nsdDevice).append(" /").append(devices.size());
				new StringBuilder().append(TAG).append("--Neek");
				EventBus.post(EventType.ADM_TV_CAPABILITY_ADDED, nsdDevice);
				updateTvCount();
			}
			else
			{
				// A leftover DLNA-only entry at the same IP is taken out of the list and merged
				// into the chosen entry, leaving one entry for that TV.
				if (dmsOnlyDevice != null)
				{
					devices.remove(dmsOnlyDevice);
					new StringBuilder().append("onNsdDeviceDiscovered(DMS)==>mDevices remove: ").append(dmsOnlyDevice).append(" /").append(devices.size());
					new StringBuilder().append(TAG).append("--Neek");
					nsdDevice.mergeAppDevice(dmsOnlyDevice);
				}
				if (dmrOnlyDevice != null)
				{
					devices.remove(dmrOnlyDevice);
					new StringBuilder().append("onNsdDeviceDiscovered(DMR)==>mDevices remove: ").append(dmrOnlyDevice).append(" /").append(devices.size());
					new StringBuilder().append(TAG).append("--Neek");
					nsdDevice.mergeAppDevice(dmrOnlyDevice);
				}
			}

			new StringBuilder().append(TAG).append("--Neek");
			new StringBuilder().append("onNsdDeviceDiscovered()==> BSSID: ").append(AppUtils.getBssid(engine));
			// The BSSID and network name are read from the engine on every discovery, so they
			// reflect the network at that moment.
			nsdDevice.dbDevice.modelName = AppUtils.getBssid(engine);              //BSSID
			nsdDevice.dbDevice.networkName = AppUtils.getNetworkName(engine);
			// Without a host, nothing is merged or persisted. With one, the collapsed entry is the
			// one persisted, or the chosen entry if no entry holds an IP entry for the host. A
			// manual add posts MANUALY_ADDED_DEVICE_REQUESST with the collapsed entry even when it
			// is null.
			if (deviceIp != null)
			{
				new StringBuilder().append(TAG).append("--Neek");
				new StringBuilder().append(TAG).append("--Neek");
				AppDevice mergedDevice = mergeMultipleDevices(deviceIp);
				if(isManuallyAdded )
				{
					EventBus.post(EventType.MANUALY_ADDED_DEVICE_REQUESST,mergedDevice);
				}
				if (mergedDevice == null)
				{
					persistDevice(nsdDevice);
				}
				else
				{
					// The collapsed entry can be a different object from nsdDevice, so it gets the
					// network fields too.
					mergedDevice.dbDevice.modelName = AppUtils.getBssid(engine);
					mergedDevice.dbDevice.networkName = AppUtils.getNetworkName(engine);
					persistDevice(mergedDevice);
				}
			}

		}

		if(nsdDevice != null)
		{
			// The request is built and submitted after the list lock is released. Its response
			// goes to a callback adapter wrapping this manager.
			TvContextRequest tvContextRequest = new TvContextRequest(nsdDevice, new ServiceCallbackAdapter(this));
			tvContextRequest.requestInfo.method = HttpMethod.GET;
			tvContextRequest.requestInfo.sendResponse = true;
			tvContextRequest.requestInfo.body = null;
			tvContextRequest.submitRequest();
		}


		new StringBuilder().append(TAG).append("--Neek");
	}                    //Event Trigger   NSD_DEVICE_DISCOVERED_TV

	/**
	 * Copies pairing info from a usage event into the first entry with the same serial number, or
	 * appends a new entry built from the event when none matches. No event is posted and nothing
	 * is persisted here.
	 */
	private void handleUsageEvent(UsageEventInfo ui)
	{
		final String id = ui.jsid;
		AppDevice uiDev = null;

		new StringBuilder().append("onUsageEventDeviceDiscovered:").append(ui.jsid).append(':').append(ui.firstUseDate).append('-').append(ui.billedUseDate);

		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				final AppDevice appDevice = (AppDevice) deviceItem;

				String appId = appDevice.getSerialNumber();
				// Once uiDev is set, later entries with the same serial are skipped, so only the
				// first one gets the pairing info.
				if (appId != null && uiDev == null && valuesMatch(id, appId))
				{
					appDevice.dbDevice.copyPairInfo(ui);
					uiDev = appDevice;
				}
			}


			if(uiDev == null)
			{
				AppDevice newDevice = new AppDevice(ui);
				devices.add(newDevice);

				new StringBuilder().append("onUsageEventDeviceDiscovered()==>mDevices add: ").append(newDevice).append(" /").append(devices.size());

			}
		}
	}       // handle USAGE_LOGGING_EVENT_DISCOVERED_TV

	/**
	 * Hands an entry that has a db record to the engine's onDeviceUpdated. It does nothing when
	 * the entry or its record is null, or when the engine or its main manager is missing.
	 */
	private void persistDevice(final AppDevice appDevice)
	{
		if(appDevice != null && appDevice.dbDevice != null)
		{
			if(engine != null && engine.mainManager != null)
				engine.onDeviceUpdated(appDevice);

			new StringBuilder().append("Inserting Device to DB :").append(appDevice.getActiveIp());
		}
	}

	/**
	 * Folds a DLNA media server announcement into the list. A TV server matches an entry by UDN,
	 * serial or IP and adds the take-away display capability. Any other server matches by device
	 * UDN only and adds the content provider capability. When nothing matches, a new entry is
	 * appended.
	 */
	private void handleDmsDevice(UPnPDeviceInfo upnpDevice)
	{
		String ipAddress = upnpDevice.getIpaddress();
		String deviceId = upnpDevice.getUdn();
		String deviceSerialNumber = AppUtils.normalizeSerialNumber(upnpDevice.getTVSerialNumber());
		AppDevice match = null;

		new StringBuilder().append("onDmsDeviceDiscovered()==> -----Name: ").append(upnpDevice.getFriendlyName());
		synchronized(devices)
		{
			new StringBuilder().append(TAG).append("--Neek");
			new StringBuilder().append("                       ==> Devices size: ").append(devices.size());

			final String modelName = upnpDevice.getModelName();
			final String modelNumber = upnpDevice.getModelNumber();
			// A server counts as a TV server only if its model name equals the TV server name,
			// ignoring case, and its model number is non-null.
			boolean isTvServer = modelName != null && modelNumber != null && modelName.equalsIgnoreCase("Philips TV Server");
			if (isTvServer) {
				// Listed model numbers stay TV servers without a serial. For example "2K15MTK"
				// lowercases to "2k15mtk" and passes. Any other number, such as "2k16x", is a TV
				// server only if it reports a non-empty TV serial number.
				switch (modelNumber.toLowerCase(Locale.ENGLISH)) {
					case "2k14marvel":
					case "2k15marvel":
					case "2k14mtk":
					case "2k15mtk":
						break;
					default:
						isTvServer = !TextUtils.isEmpty(upnpDevice.getTVSerialNumber());
						break;
				}
			}
			if(isTvServer)
			{
				for(final Object deviceItem : devices)
				{
					AppDevice appDevice = (AppDevice) deviceItem;
					if(valuesMatch(deviceId, appDevice.getDeviceUdn()) || valuesMatch(deviceSerialNumber, appDevice.getSerialNumber()) || valuesMatch(ipAddress, appDevice.getActiveIp()))
					{
						new StringBuilder().append("Merging TV DMS with:").append(appDevice).append('-').append(ipAddress).append(",Dms Id =").append(deviceId);
						// An entry that already has take-away display still becomes the match, so
						// no duplicate entry is created. Persisting and the event happen only when
						// addDmsDevice reports a change.
						if(!appDevice.hasCapability(ServiceType.TAKE_AWAY_DISPLAY))
						{
							if (appDevice.addDmsDevice(upnpDevice))
							{
								persistDevice(appDevice);
								new StringBuilder().append("onDmsDeviceDiscovered() ADM_TAD_CAPABILITY_ADDED for ").append(appDevice.getActiveIp()).append(",Name:").append(appDevice.getFriendlyName());
								EventBus.post(EventType.ADM_TAD_CAPABILITY_ADDED, appDevice);
							}
						}
						match = appDevice;
						break;
					}
				}
				if(match == null)
				{
					new StringBuilder().append(TAG).append("--Neek");
					// A new TV server entry is appended and announced but, unlike a merged one,
					// not persisted here.
					match = new AppDevice(upnpDevice, 10);
					devices.add(match);
					new StringBuilder().append("onDmsDeviceDiscovered()==>TV_TAD_SERVER mDevices add: ").append(match).append(" /").append(devices.size());
					EventBus.post(EventType.ADM_TAD_CAPABILITY_ADDED, match);
				}
			}
			else
			{
				new StringBuilder().append(TAG).append("--Neek");
				for(final Object deviceItem : devices)
				{
					AppDevice appDevice = (AppDevice) deviceItem;
					// Plain servers match only by device UDN; their IP and serial are not
					// compared.
					if(!valuesMatch(deviceId, appDevice.getDeviceUdn()))
					{
						continue;
					}

					if(!appDevice.hasCapability(ServiceType.CONTENT_PROVIDER))
					{
						new StringBuilder().append("Merging DMS with:").append(appDevice).append('-').append(ipAddress).append(",Dms Id =").append(deviceId);
						if(appDevice.addCapability(upnpDevice, ServiceType.CONTENT_PROVIDER))
						{
							EventBus.post(EventType.ADM_DMS_CAPABILITY_ADDED, appDevice);
						}
					}
					match = appDevice;
					break;
				}

				if(match == null)
				{
					new StringBuilder().append(TAG).append("--Neek");
					match = new AppDevice(upnpDevice, 1);
					devices.add(match);
					new StringBuilder().append("onDmsDeviceDiscovered()==>MEDIA_SERVER mDevices add: ").append(match).append(" /").append(devices.size());
					EventBus.post(EventType.ADM_DMS_CAPABILITY_ADDED, match);
				}

				// The analytics server count covers every entry with content provider, old and
				// new.
				final List capableDevices = getCapableDevices(ServiceType.CONTENT_PROVIDER);
				Analytics.record(MetricCategory.SERVER_COUNT, MetricGroup.SERVERS, MetricGroup.SERVERS.label, capableDevices.size());
			}
		}

	}       // Event Trigger == DLNA_DEVICE_DISCOVERED_SERVER

	/**
	 * Queues a rescan on the looper thread, replacing any queued control command. noStopServer
	 * travels in arg2 and becomes performRemove for RescanMessageTask. Nothing is queued before
	 * run() has created the handler.
	 */
	private void forceRescan(boolean noStopServer)
	{
		new StringBuilder().append("forceRescan(").append(noStopServer).append(")==>").append(handler);
		if (handler != null)
		{
			handler.removeMessages(1000);

			new StringBuilder().append("forceRescan(").append(noStopServer).append(")==>sendMessage RESCAN_MESSAGE");
			handler.sendMessage(handler.obtainMessage(1000, RESCAN_MESSAGE, noStopServer ? 1 : 0));
		}
	}

	/**
	 * Exact, case-sensitive comparison after trimming. A null or blank value on either side never
	 * matches, so two entries that both lack a serial are not treated as the same device. Example:
	 * " A1 " and "A1" match; "a1" and "A1" do not.
	 */
	private static boolean valuesMatch(final String s1, final String s2)
	{
		boolean result = false;
		if(s1 != null && s2 != null)
		{
			final String ss1 = s1.trim();
			final String ss2 = s2.trim();
			if(!ss1.isEmpty() && !ss2.isEmpty() && ss1.equals(ss2))
				result = true;
		}

		return result;
	}

	/**
	 * Adds the playback controller capability to the first entry that matches the renderer. A
	 * match is by renderer UDN, by serial, or by IP when that entry is already a TV, meaning it
	 * has the data manager or take-away display capability. When none matches, a new renderer
	 * entry is appended.
	 */
	private void handleDmrDevice(UPnPDeviceInfo upnpDevice)
	{
		String ipAddress = upnpDevice.getIpaddress();
		String dmrId = upnpDevice.getUdn();
		String deviceSerialNumber = AppUtils.normalizeSerialNumber(upnpDevice.getTVSerialNumber());
		AppDevice match = null;

		new StringBuilder().append("onDmrDeviceDiscovered()==> ----Name: ").append(upnpDevice.getFriendlyName());
		new StringBuilder().append("                       ==> Protocol: ").append(upnpDevice.getProtocolInfo());
		// A blank UDN could never be matched by valuesMatch, so findDeviceByDmrId could not find
		// the entry again when the renderer is lost.
		if (dmrId == null || dmrId.trim().isEmpty())
		{
			new StringBuilder().append("Skipped device without dmr id ").append(upnpDevice.getFriendlyName());
			return;
		}

		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				boolean isTV = appDevice.hasCapability(ServiceType.TV_DATA_MANAGER) || appDevice.hasCapability(ServiceType.TAKE_AWAY_DISPLAY);
				// Example: a renderer at the IP of a plain media server entry, with no matching
				// UDN or serial, does not match and becomes its own entry. At the IP of a TV entry
				// it merges into that entry.
				if(!valuesMatch(dmrId, appDevice.getDmrUdn()) && (!valuesMatch(deviceSerialNumber, appDevice.getSerialNumber())) && (!(valuesMatch(ipAddress, appDevice.getActiveIp()) && isTV)))
				{
					continue;
				}

				new StringBuilder().append("Merging DMR with:").append(appDevice).append('-').append(ipAddress).append("Dmr Id =").append(dmrId);
				if(appDevice.addCapability(upnpDevice, ServiceType.PLAYBACK_CONTROLLER))
				{
					EventBus.post(EventType.ADM_DMR_CAPABILITY_ADDED, appDevice);
					updateRendererCount();
				}

				match = appDevice;
				// A matched entry is persisted even when no capability was added. A new renderer
				// entry is only announced.
				persistDevice(match);
				break;
			}


			if(match == null)
			{
				new StringBuilder().append(TAG).append("--Neek");
				match = new AppDevice(upnpDevice, 0);
				devices.add(match);
				new StringBuilder().append("onDmsDeviceDiscovered()==>MEDIA_RENDERER mDevices add: ").append(match).append(" /").append(devices.size());
				EventBus.post(EventType.ADM_DMR_CAPABILITY_ADDED, match);
				updateRendererCount();
			}
		}
	}   // Event Trigger == DLNA_DEVICE_DISCOVERED_RENDERER

	/**
	 * Merges appDevice into mainAppDevice and removes it from the list. Callers hold the list lock
	 * and must not be iterating the list, which is why mergeMultipleDevices collects candidates
	 * before calling this.
	 */
	private void checkAndMergeDevice(final AppDevice mainAppDevice, final AppDevice appDevice)
	{
		new StringBuilder().append("    MERGELOG checkAndMergeDevice---- ").append(appDevice.getActiveIp());
		mainAppDevice.mergeAppDevice(appDevice);
		new StringBuilder().append("    MERGELOG remove: ").append(appDevice);
		devices.remove(appDevice);
		new StringBuilder().append("mergeMultipleDevices()==>mDevices remove: ").append(appDevice).append(" /").append(devices.size());
	}

	/**
	 * Collapses every entry tied to a host into one and returns it, or returns null when no entry
	 * has an IP entry for that host. The first entry with such an IP entry is kept. Other entries
	 * with one, and entries whose plain IP equals the host, are merged into it after the scan.
	 */
	private AppDevice mergeMultipleDevices(final String host)
	{
		new StringBuilder().append(TAG).append("--Neek");
		new StringBuilder().append("mergeMultipleDevices(").append(host).append(")");

		AppDevice ret = null;
		synchronized(devices)
		{
			new StringBuilder().append("    MERGELOG Init Devices Count ").append(devices.size());
			List toMerge = new ArrayList(devices.size());
			for(Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				boolean isHostNameAvail = false;
				final IpDetails ipEntry = appDevice.findIpEntry(host);
				String ip = appDevice.getIpAddress();
				if(ipEntry != null)
				{
					if(ret == null)
					{
						new StringBuilder().append("    MERGELOG set appNsdDevice:").append(appDevice);
						new StringBuilder().append("    MERGELOG Mergeing with:").append(ipEntry.serviceName);
						ret = appDevice;
					}
					else
					{
						new StringBuilder().append("    MERGELOG 1 Found mergable NSD device:").append(ipEntry.serviceName);
						// If a later candidate is the selected device, it becomes the kept entry
						// and the previous keeper is merged into it instead. For example, with
						// entries A then B both on the host and B selected, A is merged into B.
						if (AppUtils.isSameDevice(engine.selectedDevice, appDevice))
						{
							toMerge.add(ret);
							ret = appDevice;
						}
						else
						{
							toMerge.add(appDevice);
						}
					}
					isHostNameAvail = true;
				}

				if(!isHostNameAvail)
				{
					// host is not null here, because the only caller checks the IP before calling.
					if(host.equals(ip))
					{
						toMerge.add(appDevice);
					}
				}
			}

			// Entries matched only by plain IP are merged only when some entry held an IP entry
			// for the host. Otherwise they stay as they are and null is returned.
			if(ret != null && !toMerge.isEmpty())
			{
				for(Object appItem : toMerge)
				{
					AppDevice appDevice = (AppDevice) appItem;
					checkAndMergeDevice(ret, appDevice);
				}
			}
			new StringBuilder().append("    MERGELOG End Devices Count ").append(devices.size());
		}

		return ret;
	}

	/**
	 * Finds the first entry whose stored serial equals the given one, ignoring case. It drops that
	 * entry's JSON notification capability, posting a capability-lost event only if that changed
	 * it, and always posts a list-updated event for that match. A null or empty serial does
	 * nothing, and the entry stays in the list.
	 */
	private void onManualDeviceUnreachable(String deviceSerialNumber)
	{
		new StringBuilder().append(TAG).append("--Neek");
		synchronized(devices)
		{
			if(!TextUtils.isEmpty(deviceSerialNumber))
			{
				for(final Object deviceItem : devices)
				{
					AppDevice logDevice = (AppDevice) deviceItem;
					if(logDevice.dbDevice != null && deviceSerialNumber.equalsIgnoreCase(logDevice.dbDevice.serialNumber))
					{
						boolean deviceUpdated = logDevice.removeCapability(ServiceType.JSON_NOTIFICATION);
						new StringBuilder().append(TAG).append("--Neek");
						if(deviceUpdated)
						{
							new StringBuilder().append(TAG).append("--Neek");
							EventBus.post(EventType.ADM_TV_CAPABILITY_LOST, logDevice);
						}

						EventBus.post(EventType.MANUALY_ADDED_DEVICE_LIST_UPDATED);
						break;
					}
				}
			}
		}
	}

	/**
	 * Read device list from DB. If a TV device is selected, it is always at index 0 of {@code devices}.
	 */
	private void loadDevicesFromDb()
	{
		synchronized(devices)
		{
			devices.clear();
		}
		// Every in-memory entry is discarded and rebuilt from the database rows.
		final List tvDevices = engine.mainManager.deviceDatabase.getAllDevices();
		if(tvDevices != null)
		{
			new StringBuilder().append("getDeviceListFromDb()==>Devices in DB: ").append(tvDevices.size());
			final com.ixdario.philipstvapp.tvdata.AppDevice selectedDevice_1 = engine.selectedDevice;
			if(selectedDevice_1 != null)
			{
				// The selected device keeps its live object at index 0 and its own row is skipped
				// by serial. Rows with a null serial are also skipped in this branch, but not in
				// the branch without a selection.
				final String id = selectedDevice_1.dbDevice.serialNumber;

				// selected device always first
				synchronized(devices)
				{
					devices.add(selectedDevice_1);
					new StringBuilder().append("getDeviceListFromDb(1)==>mDevices add: ").append(selectedDevice_1).append(" /").append(devices.size());

					for(final com.ixdario.philipstvapp.model.TvDevice dbEntry : (List<com.ixdario.philipstvapp.model.TvDevice>) tvDevices)
					{
						if(dbEntry.serialNumber != null && !dbEntry.serialNumber.equals(id))
						{
							com.ixdario.philipstvapp.tvdata.AppDevice device = new AppDevice(dbEntry);
							devices.add(device);
							new StringBuilder().append("getDeviceListFromDb(1)==>mDevices add: ").append(device).append(" /").append(devices.size());
						}
					}
				}
			}
			else
			{
				synchronized(devices)
				{
					for(final com.ixdario.philipstvapp.model.TvDevice dbEntry : (List<com.ixdario.philipstvapp.model.TvDevice>) tvDevices)
					{
						com.ixdario.philipstvapp.tvdata.AppDevice device = new AppDevice(dbEntry);
						devices.add(device);
						new StringBuilder().append("getDeviceListFromDb(2)==>mDevices add: ").append(device).append(" /").append(devices.size());
					}
				}
			}
		}
	}

	/**
	 * Entries with the JSON notification capability are what is counted as TVs for analytics.
	 */
	private void updateTvCount()
	{
		final List capableDevices = getCapableDevices(ServiceType.JSON_NOTIFICATION);
		Analytics.record(MetricCategory.TV_COUNT, MetricGroup.PHILIPS_TV, MetricGroup.PHILIPS_TV.label, capableDevices.size());
	}

	/**
	 * Entries with the playback controller capability are counted as renderers for analytics.
	 */
	private void updateRendererCount()
	{
		final List capableDevices = getCapableDevices(ServiceType.PLAYBACK_CONTROLLER);
		Analytics.record(MetricCategory.RENDERER_COUNT, MetricGroup.RENDERERS, MetricGroup.RENDERERS.label, capableDevices.size());
	}

	private int countManualDevices()
	{
		int num = 0;
		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice device = (AppDevice) deviceItem;
				if(device.isManuallyAdded()) num++;
			}
		}
		return num;
	}

	/**
	 * Removes only the first manually added entry in list order. No event is posted for it and
	 * nothing is persisted.
	 */
	private void removeFirstManualDevice()
	{
		synchronized(devices)
		{
			int size = devices.size();
			for(int i=0; i < size; i++)
			{
				if (((AppDevice) devices.get(i)).isManuallyAdded())
				{
					Object removedDevice = devices.remove(i);
					new StringBuilder().append("removeFirstManualyAddedDevice()==>mDevices remove: ").append(removedDevice).append(" /").append(devices.size());
					break;
				}
			}
		}
	}

	/**
	 * Returns the first entry whose serial matches after trimming. A null or blank serial always
	 * returns null.
	 */
	public final AppDevice findDeviceBySerial(final String serialNumber)
	{
		AppDevice dev = null;
		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				final String deviceId = appDevice.getSerialNumber();
				if(valuesMatch(serialNumber, deviceId))
				{
					dev = appDevice;
					break;
				}
			}
		}

		return dev;
	}

	/**
	 * Returns only servers that also support search. The result is a new list, so callers can
	 * iterate it without holding the lock.
	 */
	public final List getContentProviders()
	{
		List capableDevices = new ArrayList();
		synchronized(devices)
		{
			for(final Object device : devices)
			{
				AppDevice appDevice = (AppDevice) device;
				if(appDevice.hasCapability(ServiceType.CONTENT_PROVIDER) && appDevice.supportsSearch())
				{
					capableDevices.add(appDevice);
				}
			}
		}

		return capableDevices;
	}

	/**
	 * Returns a new list, in list order, of the entries with the given capability, built while
	 * holding the list lock.
	 */
	public final List getDevicesWithCapability(ServiceType serviceType)
	{
		List capableDevices = new ArrayList();
		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				if(appDevice.hasCapability(serviceType))
				{
					capableDevices.add(appDevice);
				}
			}
		}

		return capableDevices;
	}

	/**
	 * Matches on the renderer UDN, the value the lost-renderer handler looks up.
	 */
	public final AppDevice findDeviceByDmrId(final String dmrId)
	{
		AppDevice dev = null;

		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				if(valuesMatch(dmrId, appDevice.getDmrUdn()))
				{
					dev = appDevice;
					break;
				}
			}
		}

		if(dev == null)
		{
			new StringBuilder().append(TAG).append("--Neek");
		}
		return dev;
	}

	/**
	 * Returns content providers except those whose model name equals the TV server name. The
	 * comparison here is case-sensitive, while handleDmsDevice ignores case.
	 */
	public final List getNonTvServers()
	{
		List providers = new ArrayList();
		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice device = (AppDevice) deviceItem;
				if(device.hasCapability(ServiceType.CONTENT_PROVIDER))
				{
					if(!"Philips TV Server".equals(device.getModelName()))
					{
						new StringBuilder().append(TAG).append("--Neek");
						new StringBuilder().append("    ==>").append(device.getModelName()).append(" add to resultList");
						providers.add(device);
					}
				}
			}
		}
		new StringBuilder().append(TAG).append("--Neek");
		new StringBuilder().append("getNonTVServers()==> ").append(providers.size()).append("/").append(devices.size());
		return providers;
	}

	/**
	 * Takes no lock itself. The callers shown here call it while already holding the list lock.
	 */
	public final List getCapableDevices(ServiceType serviceType)
	{
		List capableDevices = new ArrayList();
		for(final Object deviceItem : devices)
		{
			AppDevice appDevice = (AppDevice) deviceItem;
			if(appDevice.hasCapability(serviceType))
			{
				capableDevices.add(appDevice);
			}
		}

		return capableDevices;
	}

	/**
	 * Returns the first content provider whose device UDN the engine's share manager reports as
	 * subscribed, or null when there is none or the engine is null.
	 */
	public final AppDevice findConnectedContentProvider()
	{
		AppDevice ret = null;

		synchronized(devices)
		{
			if(engine != null)
			{
				for(final Object deviceItem : devices)
				{
					AppDevice appDevice = (AppDevice) deviceItem;
					if(appDevice.hasCapability(ServiceType.CONTENT_PROVIDER) && engine.simplyShareManager.isSubscribed(appDevice.getDeviceUdn()))
					{
						ret = appDevice;
						break;
					}
				}
			}
		}

		return ret;
	}

	/** A copy of the list of all known devices (the selected TV first). */
	public final List getDevices()
	{
		synchronized(devices)
		{
			return new ArrayList(devices);
		}
	}

	/**
	 * Matches on the device (server) UDN, not the renderer UDN.
	 */
	public final AppDevice findDeviceByUdn(final String deviceUdn)
	{
		AppDevice dev = null;

		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				if(valuesMatch(deviceUdn, appDevice.getDeviceUdn()))
				{
					dev = appDevice;
					break;
				}
			}
		}

		return dev;
	}

	@Override
	public final com.ixdario.philipstvapp.services.ServiceType getServiceType()
	{
		return com.ixdario.philipstvapp.services.ServiceType.DEVICE_MANAGER;
	}

	@Override
	public final boolean isRunning()
	{
		return handler != null;
	}

	@Override
	public final boolean supportsRestart()
	{
		return false;
	}

	/**
	 * isRunning stays false until the new thread's run() has created the handler, so pause, resume
	 * or stop calls made right after start() are dropped.
	 */
	@Override
	public final void start()
	{
		new Thread(this, "DeviceManager").start();
		paused = false;}

	/**
	 * Runs on the looper thread. Control messages return true. Bus events are mapped back with
	 * EventType.fromValue, dispatched, and return false.
	 */
	@Override
	public boolean handleMessage(final Message msg)
	{
		new StringBuilder().append("handleMessage()==> ").append(msg.what).append(" ").append(msg.arg1);

		AppDevice eventLostTVDevice = null;
		if(msg.what == 1000)
		{
			switch (msg.arg1)
			{
				// The paused flag makes a repeated pause do nothing. Discovery stops and each
				// entry pauses its services only once, and resume mirrors this.
				case SERVICE_PAUSED:
					synchronized(devices)
					{
						if(!paused)
						{
							paused = true;
							store.stopDiscovery();
							for(final Object deviceItem : devices)
							{
								AppDevice appDevice = (AppDevice) deviceItem;
								new StringBuilder().append("Pausing service for Device:").append(appDevice);
								appDevice.pauseServices();
							}
						}
					}
					break;
				case SERVICE_RESUMED:
					synchronized(devices)
					{
						if(paused)
						{
							paused = false;
							store.startDiscovery();
							for(final Object deviceItem : devices)
							{
								AppDevice appDevice = (AppDevice) deviceItem;
								new StringBuilder().append("Resuming service for Device:").append(appDevice);
								appDevice.resumeServices();
							}
						}
					}
					break;

				// Discovery restarts at once. 30000 ms (30 seconds) later, RescanMessageTask runs
				// on the store's handler with the selected device's serial and performRemove,
				// which is arg2 == 1, true only from forceRescan(true). The share manager is
				// started again here after those callers stopped it.
				case RESCAN_MESSAGE:
					rescanning = true;

					store.restartDiscovery();
					AppDevice selectedDevice = engine.selectedDevice;
					String serialNumber = selectedDevice == null ? null : selectedDevice.getSerialNumber();
					boolean performRemove = msg.arg2 == 1;
					new StringBuilder("RESCAN_MESSAGE==> Force stop to Remove Device:").append(performRemove).append(" : ").append(serialNumber);
					if (serialNumber != null)
					{
						new StringBuilder("RESCAN_MESSAGE==> Delay 30sec to remove : ").append(selectedDevice.getFriendlyName());

					}

					store.handler.postDelayed(new RescanMessageTask(this, serialNumber, performRemove, selectedDevice), 30000L);
					engine.simplyShareManager.start();
					break;
				case SERVICE_STARTED:
					engine.onServiceStarted(this);
					break;
				// Dropping queued messages and quitting the looper lets run() continue past
				// Looper.loop() into cleanup. Clearing handler makes isRunning false and stops
				// further control messages being queued.
				case SERVICE_STOPPED:
					// stopping this thread
					handler.removeCallbacksAndMessages(null);
					handler.getLooper().quit();
					handler = null;

					engine.onServiceStopped(this);
					break;
			}
		}else{
			EventType et = EventType.fromValue(msg.what);
			Object arg = msg.obj;
			switch (et)
			{
				case USAGE_LOGGING_EVENT_DISCOVERED_TV:
					handleUsageEvent((UsageEventInfo) arg);
					break;
				case NSD_DEVICE_DISCOVERED_TV:
					handleNsdDevice((TvDevice) arg);
					break;
				case DLNA_DEVICE_DISCOVERED_SERVER:
					handleDmsDevice((UPnPDeviceInfo) arg);
					break;
				case DLNA_DEVICE_DISCOVERED_RENDERER:
					handleDmrDevice((UPnPDeviceInfo) arg);
					break;
				// Manually added TVs take the same path as discovered ones. The manual flag comes
				// from the TvDevice itself.
				case MANUALY_ADDED_DEVICE_DETECTED:
					new StringBuilder().append(TAG).append("--Neek");
					handleNsdDevice((TvDevice) arg);
					break;
				case MANUALY_ADDED_DEVICE_UNREACHABLE:
					new StringBuilder().append(TAG).append("--Neek");
					onManualDeviceUnreachable((String) arg);
					break;
				// Only the lost service's IP entry is removed. The TV capability is dropped only
				// when no IP entry is left, so an entry with two service IP entries keeps it after
				// losing one.
				case NSD_DEVICE_LOST_TV:
					TvDevice deviceLost = (TvDevice) arg;
					String host = deviceLost.host;
					new StringBuilder().append("NSD TV: DEVICE_LOST_NSD_DEVICE = ").append(deviceLost.uniqueId).append('-').append(host).append(" Device ID ").append(deviceLost.deviceType);
					eventLostTVDevice = findDeviceBySerial(deviceLost.serialNumber);
					if(eventLostTVDevice != null)
					{
						new StringBuilder().append("    MERGELOG NSD Device").append(eventLostTVDevice.toString());
						String serviceName = deviceLost.uniqueId;
						eventLostTVDevice.ipList.removeServiceIpDetails(serviceName);
						if(eventLostTVDevice.ipList.isEmpty())
						{
							boolean deviceUpdated = eventLostTVDevice.removeCapability(ServiceType.JSON_NOTIFICATION);
							new StringBuilder().append(TAG).append("--Neek");
							if(deviceUpdated)
							{
								EventBus.post(EventType.ADM_TV_CAPABILITY_LOST, eventLostTVDevice);
							}
						}
						else
						{
							new StringBuilder().append("    MERGELOG ONE OF THE NSD LOST ").append(deviceLost.uniqueId).append(" ").append(eventLostTVDevice);
						}
					}
					else
					{
						new StringBuilder().append(TAG).append("--Neek");
					}

					break;
				// The entry found by device UDN loses content provider, or else take-away display.
				// If DLNA_DMS is among its discovery sources, it also loses the TV capability. If
				// it is the selected device, the engine restarts the DLNA thread.
				case DLNA_DEVICE_LOST_SERVER:
					new StringBuilder().append(TAG).append("--Neek");
					UPnPDeviceInfo devServer = (UPnPDeviceInfo) arg;
					final String ipAddress = devServer.getIpaddress();
					new StringBuilder().append(TAG).append("--Neek");
					new StringBuilder().append("DLNA: server lost = ").append(devServer.toString()).append(" - :").append(ipAddress);
					boolean deviceUpdated_1 = false;
					eventLostTVDevice = findDeviceByUdn(devServer.getUdn());
					final AppDevice match2 = eventLostTVDevice;
					if(match2 != null && match2.hasCapability(ServiceType.CONTENT_PROVIDER))
					{

						deviceUpdated_1 = match2.removeCapability(ServiceType.CONTENT_PROVIDER);
						new StringBuilder().append(TAG).append("--Neek");
						if(deviceUpdated_1 == true)
						{
							EventBus.post(EventType.ADM_DMS_CAPABILITY_LOST, match2);
						}

					}
					else if(match2 != null && match2.hasCapability(ServiceType.TAKE_AWAY_DISPLAY))
					{

						deviceUpdated_1 = match2.removeCapability(ServiceType.TAKE_AWAY_DISPLAY);
						new StringBuilder().append(TAG).append("--Neek");
						if(deviceUpdated_1 == true)
						{
							EventBus.post(EventType.ADM_TAD_CAPABILITY_LOST, match2);
						}
					}

					if(match2 != null)
					{
						boolean isDmsDevice = match2.hasDiscoverySource(ServiceSource.DLNA_DMS);
						if (isDmsDevice)
						{
							new StringBuilder().append(TAG).append("--Neek");
							deviceUpdated_1 = match2.removeCapability(ServiceType.JSON_NOTIFICATION);
							if (deviceUpdated_1)
							{
								EventBus.post(EventType.ADM_TV_CAPABILITY_LOST, match2);
							}
						}

					}
					if(engine != null)
					{
						// If selected device got lost, start scanning for the device
						if (AppUtils.isSameDevice(engine.selectedDevice, match2))
						{
							engine.startDlnaThread();
						}

					}
					else
					{
						new StringBuilder().append(TAG).append("--Neek");
					}

					break;
				// The entry found by renderer UDN loses playback controller, and also the TV
				// capability when DLNA_DMR is among its discovery sources. A lost selected
				// renderer restarts the DLNA thread.
				case DLNA_DEVICE_LOST_RENDERER:
					new StringBuilder().append(TAG).append("--Neek");
					UPnPDeviceInfo deviceLost_1 = (UPnPDeviceInfo) arg;
					final String rendererIp = deviceLost_1.getIpaddress();
					boolean deviceUpdated_2 = false;
					new StringBuilder().append("DLNA: renderer lost = ").append(deviceLost_1.toString()).append(" - :").append(rendererIp);
					eventLostTVDevice = findDeviceByDmrId(deviceLost_1.getUdn());
					final AppDevice match = eventLostTVDevice;
					if(match != null)
					{

						deviceUpdated_2 = match.removeCapability(ServiceType.PLAYBACK_CONTROLLER);
						new StringBuilder().append(TAG).append("--Neek");
						if(deviceUpdated_2 == true)
						{
							EventBus.post(EventType.ADM_DMR_CAPABILITY_LOST, match);
						}

						boolean isDmrDevice = match.hasDiscoverySource(ServiceSource.DLNA_DMR);
						if (isDmrDevice)
						{
							new StringBuilder().append(TAG).append("--Neek");
							deviceUpdated_2 = match.removeCapability(ServiceType.JSON_NOTIFICATION);
							if (deviceUpdated_2)
							{
								EventBus.post(EventType.ADM_TV_CAPABILITY_LOST, match);
							}
						}

						if(engine != null)
						{
							if (AppUtils.isSameDevice(engine.selectedDevice, match))
							{
								engine.startDlnaThread();
							}

						}
						else
						{
							new StringBuilder().append(TAG).append("--Neek");
						}

					}

					break;
				// Example: -1 then enabled gives 1 with no rescan. Disabled then enabled gives 0
				// then a rescan, unless one is already running, in which case only the state is
				// recorded.
				case NM_WIFI_ENABLED:
					if(wifiState == 0)
					{
						if(rescanning == true)
						{
							wifiState = 1;
							break;
						}

						// Each rescan trigger stops the share manager before queuing, and the
						// rescan command starts it again.
						engine.simplyShareManager.stop();
						forceRescan(true);
					}
					wifiState = 1;

					break;
				case NM_NETWORK_CHANGED:
					engine.simplyShareManager.stop();
					forceRescan(true);
					break;
				// Skipped while a rescan is pending, so repeated unreachable reports within the 30
				// second window queue no further rescans.
				case JN_TV_NOT_REACHABLE:
					if(rescanning == true)
					{
						break;
					}

					engine.simplyShareManager.stop();
					forceRescan(true);
					break;
				case NM_WIFI_DISABLED:
					wifiState = 0;
					break;
			}

			// Only the three lost-device cases set eventLostTVDevice, so only they can remove an
			// entry here.
			if(eventLostTVDevice != null && !eventLostTVDevice.hasAnyCapability())
			{

				synchronized(devices)
				{
					devices.remove(eventLostTVDevice);
					new StringBuilder().append("handleMessage()==>mDevices remove: ").append(eventLostTVDevice).append(" /").append(devices.size());
				}

			}
			return false;
		}

		return true;
	}

	/**
	 * Queues the stop command after clearing pending control messages. The looper thread does the
	 * cleanup itself.
	 */
	@Override
	public final void stop()
	{
		paused = false;
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.sendMessage(handler.obtainMessage(1000, SERVICE_STOPPED, 0));
		}
	}

	/**
	 * Queues a pause, replacing any pending control command; handled by the SERVICE_PAUSED case.
	 */
	@Override
	public final void onPause()
	{
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.sendMessage(handler.obtainMessage(1000, SERVICE_PAUSED, 0));
		}
	}

	/**
	 * Queues a resume, replacing any pending control command; it has an effect only if a pause was
	 * handled before.
	 */
	@Override
	public final void onResume()
	{
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.sendMessage(handler.obtainMessage(1000, SERVICE_RESUMED, 0));
		}
	}

	/**
	 * A rescan requested here passes false: the share manager is not stopped first, and the
	 * delayed task gets performRemove false.
	 */
	@Override
	public final void rescan()
	{
		forceRescan(false);
	}

	/**
	 * Ends a rescan: the devices not found again have been reported lost, the list now holds what was rediscovered.
	 */
	final void restoreOldDevicesList()
	{
		rescanning = false;
	}

	/**
	 * Body of the service thread. The handler must exist before registering for bus events, and
	 * stored devices are loaded before discovery starts so that discoveries merge into them.
	 * Looper.loop() blocks until SERVICE_STOPPED quits it. The thread then unregisters, stops
	 * every entry's services (the selected entry stops only its online services), clears the list
	 * and shuts the store down.
	 */
	@Override
	public void run()
	{
		Looper.prepare();
		final Handler loopHandler = new Handler(this);
		handler = loopHandler;
		EventBus.register(handler, deviceEvents);
		loadDevicesFromDb();         // from DB
		store.startInitThread();
		store.startDiscovery();
		if(handler != null)
		{
			handler.removeMessages(1000);
			handler.sendMessage(handler.obtainMessage(1000, SERVICE_STARTED, 0));
		}

		Looper.loop();
		EventBus.unregister(loopHandler, deviceEvents);
		// stopping each device service
		synchronized(devices)
		{
			for(final Object deviceItem : devices)
			{
				AppDevice appDevice = (AppDevice) deviceItem;
				boolean isSelected = appDevice.selected;
				if(!isSelected)
				{
					new StringBuilder().append("Stopping service for Device:").append(appDevice);
					appDevice.stopAllServices();
				}
				else
				{
					new StringBuilder().append("Stopping Online service for Selected Device:").append(appDevice);
					appDevice.stopOnlineServices();
				}

			}
			devices.clear();
		}
		store.shutdown();

	}
}
