/*
 * Receives two strings with a Channel2, after an onPrepare call.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;

public interface DetailListener {
    void onDetail(String first, String second, Channel2 channel);
    void onPrepare();
}
