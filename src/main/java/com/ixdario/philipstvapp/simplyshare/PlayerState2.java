/*
 * Names four player states: an error, not set up yet, started, and paused.
 */
package com.ixdario.philipstvapp.simplyshare;

public enum PlayerState2
{
  ERROR,  UNINITIALIZED,  STARTED,  PAUSED;
}
