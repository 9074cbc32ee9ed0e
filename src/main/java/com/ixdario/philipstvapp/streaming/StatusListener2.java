package com.ixdario.philipstvapp.streaming;

/**
 * Callback invoked when a status code has been reported.
 */
public interface StatusListener2 {
	
	/**
	 * The method is called with a reported status code.
	 * @param statusCode  the reported code
	 * @param statusReason  message associated with the code
	 * @param streamingInUse streaming in use or not
	 */
	public void onStatusReported(int statusCode, String statusReason, boolean streamingInUse);

}
