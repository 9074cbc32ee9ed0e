package com.ixdario.philipstvapp.simplyshare;

enum ShuffleState
{
  SHUFFLE_TURNED_ON,  SHUFFLE_TURNED_OFF;
}
