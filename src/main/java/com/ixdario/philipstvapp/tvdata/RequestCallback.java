package com.ixdario.philipstvapp.tvdata;

/**
 * Owner of the on-screen keyboard requests sent to the TV (keyboard visibility, text entry); implemented by keyboard.TVKeyBoard.
 */
public interface RequestCallback {
}
