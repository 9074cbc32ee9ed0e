package com.ixdario.philipstvapp.model;

/**
 * TvFeatures stores these via addDeviceType and answers hasDeviceType by membership.
 */
public enum DeviceType {
    DMR,	    // Digital Media Renderer
    DMS_TAD, 	// TV Additional DMS
    PVR 		// Personal Video Recorder.
}
