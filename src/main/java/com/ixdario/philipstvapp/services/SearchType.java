/*
 * Chooses the loader and result count that search puts into its request.
 */
package com.ixdario.philipstvapp.services;

public enum SearchType {
  EPG,

  CUT_TV,

  VOD,

  RECORDINGS
}
