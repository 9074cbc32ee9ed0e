/*
 * Posts a group action for a list of recordings to the TV and turns the answer into Recording
 * objects. The TV's "RecordingId" array becomes a list of recordings holding only their IDs. Each
 * ID is also registered as deleted with the selected device's recording manager, and the list goes
 * to the listener's onItemsAt together with the "status" value. A 304 cancels, and a failure
 * reports the HTTP code through onFailure.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingListRequest extends BaseRequest {
    private static final String TAG9 = RecordingListRequest.class.getSimpleName();
    /**
     * Only stored here; RecordingManager reads it to build the request body.
     */
    final List recordingList;
    private final ProgressListener callback;

    public RecordingListRequest(AppDevice appDevice, List list, ProgressListener listener) {
        super(appDevice);
        this.recordingList = list;
        this.callback = listener;
        this.path = "/" + appDevice.dbDevice.apiVersion + "/recordings/groupaction";
    }

    /**
     * Registers each ID in the array with the selected device's TV data manager. With no engine or
     * selected device nothing is registered, and an exception on one element is logged while the
     * loop moves on to the next.
     */
    private static void addToTrackList(JSONArray array) {
        new StringBuilder("addToScheduleTrackList :").append(array);
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null && appEngine.selectedDevice != null) {
            final TvDataManager tvDataManager = (TvDataManager) appEngine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
            for (int i = 0; i < array.length(); i++) {
                try {
                    String recId = array.get(i).toString();
                    tvDataManager.recordingManager.addDeletedId(recId);
                } catch (JSONException e) {
                    new StringBuilder("putScheduledItemToTrackList,JSONException:").append(e.getMessage());
                } catch (Exception e) {
                    new StringBuilder("putScheduledItemToTrackList,Exception:").append(e.getMessage());
                }
            }
        }
    }

    @Override
    public final void handleResponse() {
        if (responseInfo.received) {
            if (responseInfo.httpCode == 304) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (callback != null) {
                    JSONObject json = responseInfo.json;
                    new StringBuilder("response :").append(json);
                    try {
                        // A received answer without a "RecordingId" array counts as a failure and
                        // reports the HTTP code, even on a success status.
                        JSONArray array = json.optJSONArray("RecordingId");
                        if (array == null) {
                            callback.onFailure(responseInfo.httpCode);
                            return;
                        }
                        List itemList = new ArrayList<>();

                        for (int i = 0; i < array.length(); ++i) {
                            Recording recordingItem = new Recording();
                            new StringBuilder("----add :").append(array.get(i).toString());
                            recordingItem.recordingId = array.get(i).toString();
                            itemList.add(recordingItem);
                        }
                        addToTrackList(array);
                        // optInt returns 0 when "status" is absent or not a number, so the
                        // listener then gets 0.
                        int version = json.optInt("status");
                        callback.onItemsAt(itemList, version);
                    } catch (JSONException e) {
                        new StringBuilder("JSONException:").append(e.getMessage());
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(responseInfo.httpCode);
            }
        }
    }
}
