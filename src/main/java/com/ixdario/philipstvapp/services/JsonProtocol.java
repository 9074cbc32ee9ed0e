package com.ixdario.philipstvapp.services;

/**
 * Transport used for the JSON API.
 */
public enum JsonProtocol {
  HTTP_JSON,
  /**
   * Selects the CA file and host name used by SystemInfoFetcher.
   */
  HTTPS_JSON
}
