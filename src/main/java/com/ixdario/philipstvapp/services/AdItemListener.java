/*
 * Declares two callbacks that each receive an ad recording together with its program information,
 * in opposite argument orders.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Recording;

public interface AdItemListener {

    void onAdItem(Recording adItem, ProgramInfo programInfo);

    void onAdItemInfo(ProgramInfo programInfo, Recording adItem);
}
