/*
 * Notified when something opens and when it closes.
 */
package com.ixdario.philipstvapp.tvdata;

public interface OpenCloseListener {
    void onClose();
    void onOpen();
}
