/*
 * Receives either an empty signal, a channel list, or a channel list with a title.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public interface ResultListener {

    void onEmpty();

    void onResult(List channelList);

    void onTitledResult(List channels, String title);
}
