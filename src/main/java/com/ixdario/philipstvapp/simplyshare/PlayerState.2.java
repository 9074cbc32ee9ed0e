package com.ixdario.philipstvapp.simplyshare;

public enum PlayerState
{
  ERROR,  UNINITIALIZED,  STARTED,  PAUSED;
}
