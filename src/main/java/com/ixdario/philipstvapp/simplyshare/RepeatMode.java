/*
 * Repeat settings declared in the order off, one, all, with ordinals 0 to 2.
 */
package com.ixdario.philipstvapp.simplyshare;

enum RepeatMode {

  REPEAT_OFF,

  REPEAT_ONE,

  REPEAT_ALL,
  
}
