package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.CutvItem;

import java.util.List;

public interface ProgramListListener {

    /*CUTV*/
    void onCutvPrograms(List channelList, String selectedChannelId, String selectedChannelName, CutvItem item);

    /*CUTV*/
    void onCutvItem(CutvItem item);

    void onBroadcastersLoaded(List channelList);
}
