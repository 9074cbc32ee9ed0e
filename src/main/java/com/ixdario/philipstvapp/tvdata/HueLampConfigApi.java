package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's Hue lamp configuration (implemented by HueLampConfigRequest).
 */
public interface HueLampConfigApi {
}
