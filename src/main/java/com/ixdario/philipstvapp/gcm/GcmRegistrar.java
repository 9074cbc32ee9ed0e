package com.ixdario.philipstvapp.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdario.ptacore.PtaCore;

/**
 * Holds the state needed for registering
 * with Google's GCM service
 */
public class GcmRegistrar {

	//Just a local tag for debug purposes.
	static final String TAG = GcmRegistrar.class.getSimpleName();

	//Singleton implementation
	private static GcmRegistrar instance = null;
	
	//GCM specific configuration
	final String senderId = PtaCore.getGCMSenderID();

	/**
	 * Tokens already accepted by addPending, used to refuse duplicates.
	 */
	private RecentMessageQueue registeredIds = new RecentMessageQueue();

	/**
	 * GCM client 
	 */
	public GoogleCloudMessaging gcmClient = null;
	
	/**
	 * Must be set before the first GcmRegisterTask runs, since the GCM client is built from it.
	 */
	public Context context = null;
	
	public String registrationId = null;

	private GcmRegistrar() {

	}

	/**
	 * Singleton
	 * @return the shared instance
	 */
	public static synchronized GcmRegistrar getInstance() {
		// Synchronized, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new GcmRegistrar();
		}
		return instance;
	}

	/**
	 * Adds token to registered ones
	 * @param token
	 * @return true on success, false when token is null or was already added
	 */
	public final synchronized boolean addPending(String token) {
		// Synchronized, so the contains-then-add pair cannot admit one token twice from two
		// threads.
		if (!registeredIds.contains(token) && token != null) {
			registeredIds.add(token);
			return true;
		} else {
			return false;
		}

	}
}
