/*
 * Receives the TV's timestamp from TimestampRequest, or -1 when it could not be read.
 */
package com.ixdario.philipstvapp.request;

public interface TimestampCallback {
  void onTimestamp(int time);
}
