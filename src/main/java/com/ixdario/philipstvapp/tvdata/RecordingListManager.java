package com.ixdario.philipstvapp.tvdata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.MetricCategory;
import com.ixdario.philipstvapp.infra.MetricCategory2;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.recordings.RecordingListener;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DeleteRecordingTask;
import com.ixdario.philipstvapp.utils.BitmapCache;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.IntPairFromLongs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingListManager {

    private static final String TAG = RecordingListManager.class.getSimpleName();

    private final AppDevice session;

    private final BitmapCache imageCache;

    final TvDataManager channelManager;
	
	private final EpgManager epgManager;

	private final CutvService recordingService;

	/**
	 * Manages the list of recordings.
	 */
	private final List recordList = new ArrayList();

	/**
	 * Manages the list of recordings that are yet to be recorded. 
	 */
	final List scheduledList = new ArrayList();

	/**
	 * Stores the recording associated with the Id given as a key. 
	 */
	private final Map recordsById = new HashMap();

	/**
	 * Recording IDs that have been marked as deleted.
	 */
	final Map deletedIds = new HashMap();

	private RecordingListener recordingsLoader = null; 

    /**
     * Default constructor.
     * <p>
     * <p>Object of different parameters are stored for later use.
     *
     * @param session        The {@link AppDevice} associated with the future use of this instance
     * @param epgManager     The {@link com.ixdario.philipstvapp.epg.EpgManager} used by this instance
     * @param recordingService       The {@link CutvService} used by this instance
     * @param tvDataManager  The {@link TvDataManager} used by this instance
     */
	public RecordingListManager(AppDevice session, EpgManager epgManager, CutvService recordingService, TvDataManager tvDataManager) {
        this.session = session;
        this.epgManager = epgManager;
        this.recordingService = recordingService;
        this.channelManager = tvDataManager;
		// The image cache comes from the AppEngine singleton, so its remote manager must exist
		// before this constructor runs.
		this.imageCache = AppEngine.getInstance().remoteManager.memoryCache;
	}

    /**
     * Starts the {@link #recordingsLoader} with a provide {@link List}.
     *
     * @param list   The List of {@link Recording recordings} assigned to the {@link #recordingsLoader}
     */
	private synchronized void restartLoader(List list) {
		// Nulling the old loader's list stops its remaining lookups before the new loader takes
		// over.
		if (recordingsLoader != null)
			recordingsLoader.recordings = null;
		
		recordingsLoader = new RecordingListener(list, epgManager, channelManager, recordingService);

		RecordingListener loader = recordingsLoader;
		
		// The null check runs on every pass, so nulling this loader's recordings ends the lookups
		// early. The local copy keeps the loop on this loader even if the field is replaced.
		for (int i = 0; loader.recordings != null && i < loader.recordings.size(); i++) {
			Recording recording = (Recording) loader.recordings.get(i);
			loader.serviceListener.lookupChannelEpg(recording, loader);
		}
	}

    /**
     * Returns the number of items int the current list of items, based on the providee index.
     *
     * @param index Index for the current lists
     * @return the size of the list associated to the provided index
     */
	public synchronized int getCount(int index) {
		// Index 0 selects the scheduled list; any other value selects the recorded list.
		return index == 0 ? scheduledList.size() : recordList.size(); 
	}

    /**
     * Returns the index of the provided {@link Recording} in {@link #recordList}.
     *
     * @param recording  The {@link Recording} of which the index is needed
     * @return the index of the {@link Recording}
     */
	public synchronized int indexOfRecording(Recording recording) {
		return recordList.indexOf(recording);
	}
	
	 /**
     * Returns the index of the {@link Recording} corresponding to the provided ID.
     *
     * @param recordingId  The recording ID
     * @return the index of the Recording
     */
	public synchronized int getIndexOfRecordingItem(String recordingId) {
	    // Every "R_" is removed from both sides and the match ignores case, so "R_12" and "12"
	    // find the same item. A null argument throws.
	    String id = recordingId.replace("R_", "");
	    int index = -1;
	    Recording rec;
	    for (int i=0; i<recordList.size(); i++) {
	        rec = (Recording) recordList.get(i);
	        if (rec != null && rec.recordingId != null
	                && id.equalsIgnoreCase(
	                        rec.recordingId.replace("R_", ""))) {
	            index = i;
	            break;
	        }
	    }
        new StringBuilder().append("getIndexOfRecordingItem() called,recordingId:")
                .append(recordingId).append(",mRecordList:").append(this.recordList)
                .append(",index:").append(index);
	    return index;
	}


    /**
     * Returns the {@link Recording} including the provided index from the
     * list of recording defined by the list type or "scheduledList" if index = 0.
     *
     * @param index  The index of {@link Recording}
     * @param type   The type of list
     * @param fromHome   Whether the found item is passed on to the take-away display service
     * @return the {@link Recording}
     */
	public synchronized Recording getRecordingItem(int index, int type, boolean fromHome) {
		
		Recording record = null;
		
		if (type == 0) {
			if (index < scheduledList.size()) {
				record = (Recording) scheduledList.get(index);
			}
		}
		else if (!recordList.isEmpty()) {
			// Only an index past the end returns null; a negative index throws.
			if (index < recordList.size()) {
				record = (Recording) recordList.get(index);
			}
		}
		
		// An item goes to the take-away display only when one was found and the session offers
		// that capability.
		if (record != null && fromHome) {
		    final ChannelEventListener tadService = (ChannelEventListener) session.getCapability(ServiceType.TAKE_AWAY_DISPLAY);
		    if (tadService != null) {
		        tadService.onUpdate(record);
		    }
		}
		
		return record;
	}

    /**
     * Returns the recordings on the channel of the given EPG program that start before now.
     *
     * @param epgItem   The {@link ProgramInfo} from EPG to which overlapping should happen
     * @return the list of {@link IntPairFromLongs} with given forms:
     * <pre>
     *     offset: start of the recording relative to the start of the epgItem in minutes
     *     end: end of the recording relative to the start of the epgItem in minutes, capped at now
     * </pre>
     */
	public synchronized List getOverlappingBlocks(ProgramInfo epgItem) {
		final long now = System.currentTimeMillis();

		// Times here are in epoch seconds, so now is divided by 1000 and time differences by 60.
		// Example: a program start of 1000 s and now at 4000 s give a limit of 50 minutes.
		long maxOffsetMins = (now / 1000 - epgItem.startTime) / 60;
		List overlappingBlocks = new ArrayList();

		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			Recording recording = (Recording) recordList.get(i);

			if (recording.channelNumber == epgItem.channelNumber) {
				// Only the upper bound is tested, so a recording that began before the program
				// gives a negative offset. In the example above, a recording from 1600 s to 7000 s
				// gives 10 to 100, and the end is capped to 50.
				long offsetMins = (recording.startTime - epgItem.startTime) / 60;
				if (offsetMins <= maxOffsetMins) {
					long endOffsetMins = (recording.endTime - epgItem.startTime) / 60;
					if (endOffsetMins >= maxOffsetMins) {
						endOffsetMins = maxOffsetMins;
					}


					overlappingBlocks.add(new IntPairFromLongs(offsetMins, endOffsetMins));
				}
			}
		}

		int count = scheduledList.size();
		for (int i = 0; i < count; i++) {
			Recording recording = (Recording) scheduledList.get(i);

			if (recording.channelNumber == epgItem.channelNumber) {
				long offsetMins = (recording.startTime - epgItem.startTime) / 60;
				if (offsetMins <= maxOffsetMins) {
					long endOffsetMins = (recording.endTime - epgItem.startTime) / 60;
					if (endOffsetMins >= maxOffsetMins) {
						endOffsetMins = maxOffsetMins;
					}

					overlappingBlocks.add(new IntPairFromLongs(offsetMins, endOffsetMins));
				}
			}
		}

		return overlappingBlocks;
	}

	public synchronized void clear() {
		// Only the recorded list is emptied. Scheduled items and the ID index remain, so
		// getRecordingById still finds the cleared recordings.
		recordList.clear();
	}

    /**
     * Replaces the current lists with the items of known type from the supplied list
     * and passes the list on to the recording service.
     *
     * @param list   Incoming list of recordings
     */
	public synchronized void setRecordingList(List list) {
		// in the recording database's order (updateRecordingList): the tiles and the places looked up keep one order
		java.util.Collections.sort(list, (a, b) -> Long.compare(((Recording) b).endTime, ((Recording) a).endTime));
		// The caller's list has been sorted in place by descending end time, and the service and
		// the loader receive that same order. A null list throws before anything is cleared.
		int length = list.size();
		recordList.clear();
		scheduledList.clear();
		recordsById.clear();
		
		for (int i = 0; i < length; i++) {
			Recording recording = (Recording) list.get(i);
			// Status 0 and 1 go to the scheduled list and 2 and 6 to the recorded list. Any other
			// status stays out of both lists but is still indexed by ID below, so getRecordingById
			// can return it.
			int recType = recording.status;

			switch (recType) {
				case 0:
				case 1:
				{
					new StringBuilder().append("setRecordingList==> add SCHEDULED ID ").append(recording.recordingId);
					scheduledList.add(recording); // Timer List
					break;
				}
					
				case 2:
				case 6: {
					new StringBuilder().append("setRecordingList==> add  RECORD ID ").append(recording.recordingId);
					recordList.add(recording);
					break;
				}
				default:
					break;
			}
			
			new StringBuilder().append("setRecordingList==> Item: ").append(recording);
			
			// With a duplicate ID, the later recording in the list replaces the earlier one in the
			// index.
			if (recording.recordingId != null)
				recordsById.put(recording.recordingId, recording);
		}
		
		
		Analytics.record(MetricCategory.RECORDING_COUNT, MetricCategory2.RECORDINGS_SAVED, MetricCategory2.RECORDINGS_SAVED.key,recordList.size());
		
		Analytics.record(MetricCategory.RECORDING_COUNT, MetricCategory2.RECORDINGS_SCHEDULED, MetricCategory2.RECORDINGS_SCHEDULED.key, scheduledList.size());

		recordingService.refreshRecordings(list, null);
		// Only devices with an API version below 6 get the per-recording EPG lookups.
		if (session.dbDevice.apiVersion < 6) restartLoader(list);
		
		EventBus.post(EventType.RECORD_LIST_RECEIVED);
	}

    /**
     * Deletes a provided recording item on the list defined by the provided type.
     *
     * @param recording  The {@link Recording} to be delete
     * @param type       The type of the list
     * @return the operation result
     */
	public synchronized boolean deleteRecordingItem(Recording recording, int type) {
		// The service delete is posted whether or not the local remove succeeded, so a recording
		// missing from both lists is still deleted on the service.
		boolean result = false;
		new StringBuilder().append("deleteRecordingItem(").append(type).append(")==> ").append(recording);
		if (type == 0)
			result = scheduledList.remove(recording); // Timer List
		else
			result = recordList.remove(recording);
		
		
		if (!result) {
			new StringBuilder().append("deleteRecordingItem(").append(type).append(")==> remove ScheduledRec Failed....");
			new StringBuilder().append("deleteRecordingItem(").append(type).append(")==> mScheduledRecList: ").append(scheduledList.size());
			for (int i=0; i<scheduledList.size(); i++)
				new StringBuilder().append("----ScheduledRecItem ").append(i+1).append(": ").append(scheduledList.get(i));
			
			new StringBuilder().append("deleteRecordingItem(").append(type).append(")==> mRecordList: ").append(recordList.size());
			for (int i=0; i<recordList.size(); i++)
				new StringBuilder().append("----RecordItem ").append(i+1).append(": ").append(recordList.get(i));
		}
		else {
			new StringBuilder().append("deleteRecordingItem(").append(type).append(")==> remove Success!!");
		}
		
		
		// Deletes the recording on the service in the background.
		recordingService.recordingDatabase.post(new DeleteRecordingTask(recordingService, recording));
		
		return result;
	}

	public synchronized int indexOfScheduledItem(Recording recording) {
		return scheduledList.indexOf(recording);
	}

	public synchronized int indexOfRecordingId(String recordId) {
		for (int i = 0, length = recordList.size(); i < length; ++i) {
			// Unlike getIndexOfRecordingItem, this is an exact, case-sensitive match, and a
			// recording with a null ID throws.
			if (((Recording) recordList.get(i)).recordingId.equals(recordId)) {
				return i;
			}
		}

		return -1;
	}

	public synchronized void stopLoader() {
		if (recordingsLoader != null)
			recordingsLoader.recordings = null;
	}

    /**
     * Updates the current recording list with given updated list of recordings.
     * <p>
     * <p>The current lists are cleared and refilled with the items of known type.
     *
     * @param list   Incoming list of {@link Recording recordings}
     */
	public synchronized void updateRecordingList(List list) {
		int length;
		// A null list returns without clearing anything, unlike setRecordingList. This path
		// neither sorts nor passes the list to the recording service or a loader.
		if(list == null){
			return ;
		}
		length = list.size();
		recordList.clear();
		scheduledList.clear();
		recordsById.clear();

		for (int i=0; i<length; i++) {
			Recording recording = (Recording) list.get(i);
			int recType = recording.status;
			
			switch (recType) {
				case 0:
				case 1 :
				{
					scheduledList.add(recording); // Timer List
					break;
				}
					
				case 2:
				case 6 : {
					recordList.add(recording);
					break;
				}
				default:
					break;
			}
			
			if (recording.recordingId != null)
				recordsById.put(recording.recordingId, recording);
		}
		
		EventBus.post(EventType.RECORD_LIST_RECEIVED);
	}


    /**
     * Returns the image of the provided recording item
     *
     * @param recording  The {@link Recording} item fo which the image shall be returned
     * @return the {@link Bitmap} image of the {@link Recording}
     */
	public Bitmap getRecordItemImage(Recording recording) {
		new StringBuilder().append("getRecordItemImage()==> ").append(recording);

		String imagePath;
		Bitmap recImage = null;
		
		if (recording == null)
			return null;
		
		// Check if the path is available
		imagePath = RecordingScheduler.getRecordingStatus(recording);
		
		// If path is available, try to get Image
		if (imagePath != null) {
			// The memory cache is tried first. A decoded file is stored under its path, while a
			// failed decode is not cached and is retried on the next call.
			recImage = imageCache.getBitmap(imagePath);
			
			if (recImage == null) {
				recImage = BitmapFactory.decodeFile(imagePath);
				if (recImage != null) {
					imageCache.putBitmap(imagePath, recImage);
				}
			}
		}
		// Fall back to the channel logo
		else {
			String channelId = recording.channelId;
			String appId = channelManager.getChannelIdOf(channelId);
			Channel2 chnl = channelManager.findChannelByCcid(appId, channelId);
			recImage = channelManager.getChannelLogo(chnl, appId);
			new StringBuilder().append("getRecordItemImage()==> Channel ID: ").append(channelId).append(" , Type: ").append(appId);
		}
		
		new StringBuilder().append("getRecordItemImage()==>bitmap: ").append(recImage);
		
		return recImage;
	}

    /**
     * Returns a copy of the list of recorded items
     *
     * @return the list
     */
	public synchronized List getRecordList() {
		// This is a snapshot: later changes to the manager's list don't show in it, and changes to
		// it don't reach the manager, though the Recording objects are shared.
		return new ArrayList(recordList);
	}

    /**
     * Adds the given Id at the list of deleted ID, if not null nor empty
     *
     * @param id The Id to be deleted
     */
	public synchronized void addDeletedId(String id) {
		if (!TextUtils.isEmpty(id)) {
			// A repeated ID just overwrites the same true entry.
			deletedIds.put(id, true);
		}
	}

    /**
     * Returns the recording of which the Id is provided
     *
     * @param id ID of the recording to be returned
     * @return the recording
     */
	public synchronized Recording getRecordingById(String id) {
		if(id != null)
			return (Recording) recordsById.get(id);
		else
			return null;
		}

    /**
     * Returns the list of scheduled items
     *
     * @return the list of scheduled items
     */
    public synchronized List getScheduledList(){
        return new ArrayList(scheduledList);
    }
}
