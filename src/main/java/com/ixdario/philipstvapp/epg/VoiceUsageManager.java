/*
 * Tracks free or paid use of voice search per TV and reports firstuse and billeduse events to a
 * remote event log. A dedicated thread runs its own Looper. On start it downloads existing events
 * once, copies their dates onto matching known devices, and persists a flag once the service
 * answers with result 0. After that, each message 1000 carrying an AppDevice picks from the
 * device's stored dates whether to log an event, and it records a Free or Paid analytics event;
 * stop quits the looper.
 */
package com.ixdario.philipstvapp.epg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.UsageEventInfo;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class VoiceUsageManager implements Handler.Callback,
		ControlPointService, Runnable {
	static final String TAG = VoiceUsageManager.class.getSimpleName();
    private final AppEngine appEngine;
    /**
     * True once a sync got result code 0. It is persisted under BOOL_DISABLE_BYTE_ALIGN_OFFSET, so
     * later instances skip the sync.
     */
    private boolean usageSent;
	public VoiceUsageManager(AppEngine appEngine) {
		this.appEngine = appEngine;
		usageSent = Preferences.getBoolean(SettingKey.BOOL_DISABLE_BYTE_ALIGN_OFFSET);
	}

	private Thread thread = null;
	/**
	 * Created on the worker thread in run and set back to null when its loop ends.
	 */
	Handler handler = null;

	/**
	 * Fills resultList with one UsageEventInfo per Device element. It returns the integer in the
	 * first GetEvent's Result child, or -1 when that is absent, not numeric or parsing fails. The
	 * string goes to DocumentBuilder.parse(String), which reads it as a URI to load the XML from.
	 */
	private static int parseEventsResponse(String usageRespStr, List resultList) {

		int responseCode = -1;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			Document document = builder.parse(usageRespStr);

			NodeList getEventList = document.getElementsByTagName("GetEvent");
			Node getEventNode = getEventList.item(0);

			// Only direct children of the first GetEvent are checked, ignoring case, and the first
			// Result ends the scan.
			for (int i = 0; i < getEventNode.getChildNodes().getLength(); i++) {
				Node child = getEventNode.getChildNodes().item(i);
				if(child.getNodeName().equalsIgnoreCase("Result")){
					String statusStr = child.getTextContent();
					try{
						responseCode = Integer.parseInt(statusStr);
					}catch(NumberFormatException e){
						new StringBuilder("NumberFormatException:").append(e.getMessage());
					}
					break;
				}
			}
			
			NodeList devicesList = document.getElementsByTagName("Device");

			int devicesLength = devicesList.getLength();

			for (int i = 0; i < devicesLength; i++) {

				Node deviceNode = devicesList.item(i);

				if (deviceNode.getNodeType() == Node.ELEMENT_NODE) {

					Element element = (Element) deviceNode;

					NodeList nameList = element.getElementsByTagName("JSID");
					Node nameNode = nameList.item(0);
					String deviceName = null;
					if (nameNode != null)
						deviceName = nameNode.getTextContent();

					NodeList eventList = element.getElementsByTagName("Event");

					int eventLength = eventList.getLength();
					String firstUseTime = null;
					String billedUseTime = null;
					// Within one device, a later firstuse or billeduse event overwrites an earlier
					// one.
					for (int j = 0; j < eventLength; j++) {

						Node eventNode = eventList.item(j);

						Element eventElement = (Element) eventNode;
						String eventName = null;
						NodeList eventNameList = eventElement
								.getElementsByTagName("EventName");
						Node eventNameElement = eventNameList.item(0);

						NodeList eventTimeList = eventElement
								.getElementsByTagName("DateTime");
						Node eventTimeElement = eventTimeList.item(0);

						if (eventNameElement != null)
							eventName = eventNameElement.getTextContent();

						String eventTime = null;
						String eventDate = null;
						if (eventTimeElement != null){
							eventTime = eventTimeElement.getTextContent();
							// keep only the date part of the ISO date-time
							String str[] = eventTime.split("T");
					        eventDate = str[0];
						}
						
						if(eventName != null ) {
							if(eventName.equalsIgnoreCase("firstuse"))
								 firstUseTime = eventDate;
							 else if (eventName.equalsIgnoreCase("billeduse"))
								 billedUseTime = eventDate;
							 	 
						}
						
					}

					// A device is added even with no JSID or no matching events; those fields are
					// then null.
					resultList.add(new UsageEventInfo(deviceName, firstUseTime, billedUseTime));
				}
			}
		} catch (SAXParseException e) {
			new StringBuilder("SAXParseException:").append(e.getMessage());
		} catch (ParserConfigurationException e) {
			new StringBuilder("ParserConfigurationException:").append(e.getMessage());
		} catch (SAXException e) {
			new StringBuilder("SAXException:").append(e.getMessage());
		} catch (IOException e) {
			new StringBuilder("IOException:").append(e.getMessage());
		}

		return responseCode;
	}
	
	/**
	 * Sends one usage event of the given name for the device through Downloader; the reply only
	 * reaches UsageRequestListener.
	 */
	private static void submitUsageEvent(final String serviceName, final String date,
			final AppDevice usageEvent) {
		final String url = EpgUtils.buildEventLogUrl(serviceName,date, usageEvent);
		Downloader.downloadUrl(url, new UsageRequestListener(serviceName,date, usageEvent));

	}
	/**
	 * Returns the integer in the first LogEvent's result child, ignoring case, or -1 when it is
	 * missing, not numeric or unparseable. Here the text itself is parsed as XML, not as a URI.
	 */
	static int parseLogEventResult(String logEventResp) {

		int responseCode = -1;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			Document document = builder.parse(new InputSource(new StringReader(
					logEventResp)));

			document.getDocumentElement().normalize();

			NodeList logEventList = document.getElementsByTagName("LogEvent");
			Node logEventNode = logEventList.item(0);

			for (int i = 0; i < logEventNode.getChildNodes().getLength(); i++) {
				Node child = logEventNode.getChildNodes().item(i);
				if(child.getNodeName().equalsIgnoreCase("result")){
					String statusStr = child.getTextContent();
					try{
					responseCode = Integer.parseInt(statusStr);
					}catch(NumberFormatException e){
						new StringBuilder("NumberFormatException:").append(e.getMessage());
					}
					break;
				}
			}
		} catch (ParserConfigurationException e) {
			new StringBuilder("ParserConfigurationException:").append(e.getMessage());
		} catch (SAXException e) {
			new StringBuilder("SAXException:").append(e.getMessage());
		} catch (IOException e) {
			new StringBuilder("IOException:").append(e.getMessage());
		}
		return responseCode;
	}

	/**
	 * Each parsed event is matched, ignoring case, against the serial numbers of devices with
	 * JSON_NOTIFICATION capability. A match gets the first-use date in usageId and the billed-use
	 * date in usageName, and is reported through onDeviceUpdated.
	 */
	private void syncUsageEvents() {

		if(!usageSent){
			final String usageRespStr = EpgUtils.getEventLogUrl();
			final ArrayList<UsageEventInfo> usageEvents = new ArrayList<>();
			final int responseCode = parseEventsResponse(usageRespStr,usageEvents);
	
			List fetchedDevicesList = null;
	
	
			if(appEngine != null)
				fetchedDevicesList = appEngine.activityManager.getDevicesWithCapability(com.ixdario.philipstvapp.tvdata.ServiceType.JSON_NOTIFICATION);
	
	
			if(fetchedDevicesList != null) {
	
				for(UsageEventInfo ev : usageEvents) {
					final Iterator it = fetchedDevicesList.iterator();
					boolean usageInfoFetched = false;
					while(it.hasNext()){
						final AppDevice usageEvent = (AppDevice)it.next();
	
						if(ev.jsid.equalsIgnoreCase(usageEvent.dbDevice.serialNumber)){
	
							final TvDevice currenttvDevice = usageEvent.dbDevice;
	
							currenttvDevice.usageId = ev.firstUseDate;
							currenttvDevice.usageName = ev.billedUseDate;
	
							appEngine.onDeviceUpdated(usageEvent);
							usageInfoFetched = true;
							break;
			
						}
					}
	
					// usage reported for a TV that is not known yet
					if(usageInfoFetched == false) {
						
						// Each known date is posted as its own event carrying only that date, so a
						// JSID with both dates yields two events.
						if(ev.firstUseDate != null) {
							final UsageEventInfo firstUseEvent = new UsageEventInfo(ev.jsid, ev.firstUseDate, null);
							EventBus.post(EventType.USAGE_LOGGING_EVENT_DISCOVERED_TV, firstUseEvent);
						}
						if(ev.billedUseDate != null) {
							final UsageEventInfo billedUseEvent = new UsageEventInfo(ev.jsid, null, ev.billedUseDate);
							EventBus.post(EventType.USAGE_LOGGING_EVENT_DISCOVERED_TV, billedUseEvent);
						}
					}
						
				}
				
			}

			// Only result 0 counts as success; -1 or any other code leaves the sync to run again
			// on the next message 1000.
			usageSent = (responseCode == 0);
			if(usageSent == true) {
				Preferences.putBoolean(SettingKey.BOOL_DISABLE_BYTE_ALIGN_OFFSET, true);
			}
		}
	}

	@Override
	public final ServiceType getServiceType() {
		return ServiceType.VOICE_USEAGE_MANAGER;
	}

	@Override
	public final boolean isRunning() {
		return thread != null;
	}

	@Override
	public final boolean supportsRestart() {
		return false;
	}

	@Override
	public final void start() {
		// A second start while the thread exists does nothing.
		if (thread == null) {
			thread = new Thread(this, TAG);
			thread.start();
		}

	}

	/**
	 * Handles message 1000 with an AppDevice as obj. If the sync still has not succeeded, the
	 * message is reposted as 1001 ten minutes later. Otherwise a stored billed date means Paid,
	 * and a stored first-use date is aged in whole days; with neither, firstuse is logged with
	 * today's date. Always returns true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000: {
			if (!usageSent) {
				syncUsageEvents();
			}
			if(usageSent == true) { 
				if (msg.obj != null) {
					final AppDevice usageDevice = (AppDevice) msg.obj;
					final String paidDate = usageDevice.dbDevice.usageName;
					final String firstUseDate = usageDevice.dbDevice.usageId;
					if(paidDate != null && !paidDate.isEmpty()){
						Analytics.trackEvent(EventCategory.SEARCH, EventAction.SEARCH_VOICE, "Paid", -1);
					}else if(firstUseDate != null && !firstUseDate.isEmpty()){
						try {
							// The stored date is read with Locale.ENGLISH, while new dates below
							// are written with the default locale, both as yyyy-MM-dd.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
							final Date firstdate = dateFormat.parse(firstUseDate);
							final Date currentDate = new Date();
							// Integer division by 86,400,000 ms floors to whole days. For example,
							// 2,600,000,000 ms gives 30 and logs billeduse, while 2,590,000,000 ms
							// gives 29 and stays Free.
							final int daysUsed = (int)((currentDate.getTime() - firstdate.getTime())/(1000*60*60*24));

						new StringBuilder("currentDate:").append(currentDate)
								.append(" firstdate:").append(firstdate).append(" daysUsed:")
								.append(daysUsed);

						if (daysUsed >= 30) {
								dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
								final String dateText = dateFormat.format(currentDate);
								submitUsageEvent("billeduse", dateText, usageDevice);
							// Stored on the device so a later message takes the Paid branch
							// without another billeduse request.
							usageDevice.dbDevice.usageName = dateText;
							Analytics.trackEvent(EventCategory.SEARCH, EventAction.SEARCH_VOICE, "Paid", -1);
						}else {
							Analytics.trackEvent(EventCategory.SEARCH, EventAction.SEARCH_VOICE, "Free", -1);
						}
						
				}catch (ParseException e) {
					
				}
		
					}else {
						final Date currentDate = new Date();
						final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						final String dateText = dateFormat.format(currentDate);
						submitUsageEvent("firstuse", dateText, usageDevice);
						// Stored so the next message ages this date instead of logging firstuse
						// again.
						usageDevice.dbDevice.usageId = dateText;
						Analytics.trackEvent(EventCategory.SEARCH, EventAction.SEARCH_VOICE, "Free", -1);
	
	
					}
					
				}
			}else {
				if(handler != null) {
					final Message newMsg = Message.obtain(handler,
							1001, msg.obj);
					handler.sendMessageDelayed(newMsg, 60 * 10 * 1000); // 10mins
				}
			}

		}
		break;

		}
		return true;
	}

	@Override
	public final void stop() {
		if (isRunning()) {
			if (handler != null) {
				// Quitting the looper lets run return and clear handler; thread is cleared even
				// when the service was not running.
				final Handler msgHandler = handler;
				msgHandler.removeMessages(1001);
				msgHandler.getLooper().quit();
			}
		}
		thread = null;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void rescan() {

	}

	@Override
	public void run() {
		// prepare must come before the Handler so it binds to this thread. The first sync runs
		// before looping, so messages sent meanwhile wait in the queue.
		Looper.prepare();
		handler = new Handler(this);
		syncUsageEvents();
		Looper.loop();
		handler = null;
	}

}
