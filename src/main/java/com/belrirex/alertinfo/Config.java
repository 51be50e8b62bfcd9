package com.belrirex.alertinfo;

/**
 * Holds constants for sharing the GCM registration ID with the app server.
 */
public interface Config {

	// used to share GCM regId with application server - using php app server
	static final String APP_SERVER_URL = "http://192.168.1.17/gcm/gcm.php?shareRegId=1";

	// Google Project Number
	static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * This is the payload key the message text is read from.
	 */
	static final String MESSAGE_KEY = "message";

}
