/*
 * Callback taking an action code and a row position; ScheduledCancelClickListener sends code 1.
 */
package com.ixdario.philipstvapp.recordings;

public abstract interface RecordingActionListener
{
  public abstract void onAction(int paramInt1, int paramInt2);
}
