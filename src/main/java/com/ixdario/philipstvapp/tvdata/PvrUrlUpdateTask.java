package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

import java.net.MalformedURLException;
import java.net.URL;

final class PvrUrlUpdateTask implements Runnable {
    final TakeAwayDisplayService service;
    final Recording item;
    
    PvrUrlUpdateTask(TakeAwayDisplayService service, Recording item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public final void run() {
        if (null != service.device) {
            String objectID = item.name;
            if (!objectID.startsWith("WatchRec_")) {
                objectID = "WatchRec_" + item.startTime;
            }

            new StringBuilder("updatePVRPlayableURL() DMS ID :").append(service.device.getDeviceUdn()).append(",ch:")
                    .append(item.toString()).append(" objectId:").append(objectID);

            UPnPAVObject[] result = AppEngine.getInstance().simplyShareManager
                    .browseDirectory(service.device.getDeviceUdn(), objectID, 0, "*", "");
            if (result != null) {
                UPnPAVObject recordObject = result[0];

                if (null == recordObject.getRessourcesList()) {
                    new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID:")
                            .append(service.device.getDeviceUdn()).append(", objectId:").append(objectID)
                            .append(" resource null for index 0");
                } else {
                    String url = null;
                    String urlHD = null;
                    String resValue;
                    long duration = -1;
                    int i = 0;
                    for (; i < recordObject.getRessourcesList().size(); i++) {
                        // 36: protocol info of the resource, 35: its URI
                        resValue = recordObject.getResourceValue(36, i);
                        if (resValue.contains("DTCP")) {
                            continue;
                        }
                        duration = recordObject.getResourceDuration(i);
                        if (duration > 0) {
                            item.duration = duration;
                        }
                        url = recordObject.getResourceValue(35, i);
                        if (!DebugFlags.isForceTadToSd()) {
                            if (resValue.contains("PN=AVC_TS_MP_HD_AAC_MULT5_ISO")) {
                                urlHD = url;
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    if (urlHD != null) {
                        url = urlHD;
                    } else {
                        new StringBuilder("HDURL not found, taking other URL for object:").append(
                                recordObject.toString());
                    }

                    if (null != url) {
                        try {
                            URL playURL = new URL(url);
                            item.playableUrl = playURL.getFile();
                            new StringBuilder("Ch").append(item.toString()).append("TAD Playable URL:")
                                    .append(playURL.getFile());

                            String id = playURL.getProtocol() + "://" + playURL.getAuthority();
                            service.state.selectedListId = id;
                            EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);

                        } catch (MalformedURLException e) {
                            new StringBuilder("updateChannelPlayableURL:MalformedURLException:").append(e.getMessage());
                        }
                    } else {
                        new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:")
                                .append(recordObject.toString()).toString();
                    }

                    new StringBuilder("Play URL fetched:").append(item.toString()).append(":")
                            .append(item.playableUrl);

                    String quality = recordObject.getResourceValue(63, i);
                    EventBus.post(EventType.TS_PLAY_URL_UPDATED, item);
                } // ressource not null
            } else {
                new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID :").append(
                        service.device.getDeviceUdn()).append(", and objectId:").append(objectID).append(" is null");
            }

            item.busy = false;
        }
        
    }
    
}
