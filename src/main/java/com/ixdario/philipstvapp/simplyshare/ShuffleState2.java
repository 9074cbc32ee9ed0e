/*
 * A package-private pair of values telling whether shuffle was turned on or off.
 */
package com.ixdario.philipstvapp.simplyshare;

enum ShuffleState2
{
  SHUFFLE_TURNED_ON,  SHUFFLE_TURNED_OFF;
}
