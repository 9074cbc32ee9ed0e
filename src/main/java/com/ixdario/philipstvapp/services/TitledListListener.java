/*
 * Receives a channel list together with a title for it.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public interface TitledListListener {

    void onTitledList(List channelList, String title);
}
