package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.OpenCloseListener;

/**
 * The Interface HueCredentialsCallback.<br/>
 * Receives the HUE lamp credentials read from the TV.
 */
public interface HueCredentialsCallback extends OpenCloseListener {
	
	/**
	 * On credentials.
	 *
	 * @param userName the user name
	 * @param password the password
	 */
	void onCredentials(String userName, String password);
	
}
