package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

import java.net.MalformedURLException;
import java.net.URL;

final class ChannelDownloadTask implements Runnable {
    final TakeAwayDisplayService service;
    final ChannelDbItem type;
    final Channel2 channel;
    
    ChannelDownloadTask(TakeAwayDisplayService service, ChannelDbItem type, Channel2 channel) {
        this.service = service;
        this.type = type;
        this.channel = channel;
    }

    @Override
    public final void run() {
        URL playURL;
        if (null != service.nowPlayingTracker) {
            String objectID = service.nowPlayingTracker.resolveUrl(type, channel);
            if (null != service.device) {
                new StringBuilder("setTadDownloadingData() type:").append(type).append(" ,Channel:").append(channel)
                        .append(" ,DMS ID :").append(service.device.getDeviceUdn()).append(", objectId:")
                        .append(objectID);

                new StringBuilder("setTadDownloadingData() url: ").append(channel.getUrl());

                UPnPAVObject[] result = AppEngine.getInstance().simplyShareManager
                        .browseDirectory(service.device.getDeviceUdn(), objectID, 0, "*", "");

                if (result != null) {
                    UPnPAVObject recordObject = result[0];
                    if (null == recordObject.getRessourcesList()) {
                        new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID:")
                                .append(service.device.getDeviceUdn()).append(", objectId:").append(objectID)
                                .append(" resource null for index 0");
                        EventBus.post(EventType.TS_PLAY_URL_UPDATED, channel);
                    } else {
                        String resValue;
                        String url = null;
                        String urlHD = null;
                        int urlIndex = -1;
                        int i = 0;
                        for (; i < recordObject.getRessourcesList().size(); i++) {
                            // 36: protocol info of the resource, 35: its URI
                            resValue = recordObject.getResourceValue(36, i);
                            if (resValue.contains("DTCP")) {
                                continue;
                            }
                            url = recordObject.getResourceValue(35, i);
                            urlIndex = i;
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
                            new StringBuilder("HD URL not found, taking other URL for object:")
                                    .append(recordObject.toString());
                        }

                        if (null != url) {
                            try {
                                playURL = new URL(url);
                                channel.setUrl(playURL.getFile());
                                new StringBuilder("Ch").append(channel.toString()).append("TAD Playable URL:")
                                        .append(playURL.getFile());

                                String id = playURL.getProtocol() + "://" + playURL.getAuthority();
                                service.state.selectedListId = id;
                                EventBus.post(EventType.TS_PLAY_URL_PREFIX_UPDATED);

                            } catch (MalformedURLException e) {
                                new StringBuilder("updateChannelPlayableURL:MalformedURLException:")
                                        .append(e.getMessage());
                            }
                        } else {
                            new StringBuilder("updateChannelPlayableURL:Cound not find supported URL for object:")
                                    .append(recordObject.toString()).toString();
                        }

                        new StringBuilder("Play URL fetched:").append(channel).append(":").append(channel.getUrl());

                        String quality = urlIndex < 0 ? null : recordObject.getResourceValue(63, urlIndex);
                        if (null != quality && quality.equalsIgnoreCase("scrambled")) {
                            channel.markScrambled();
                        }
                        EventBus.post(EventType.TS_PLAY_URL_UPDATED, channel);
                    }
                    
                } else {
                    new StringBuilder("DLNA stack bug: getRessourcesList for DMS ID :")
                            .append(service.device.getDeviceUdn()).append(", and objectId:")
                            .append(objectID).append(" is null");
                }

                channel.setDownloading(false);
            }
        }

    }
    
}
