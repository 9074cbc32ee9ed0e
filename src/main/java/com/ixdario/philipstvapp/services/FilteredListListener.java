/*
 * Receives a filtered channel list together with a device model ID.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public interface FilteredListListener {

    void onFilteredList(List channelList, String deviceModelId);
}
