package com.belrirex.utilities;

/**
 * Contains all the Utlities related to GCM
 * Stores Sender id, device token and server registration state
 */
public class GcmUtilities {
	
	/**
	 * Held only in static memory, so the token and registration flag are lost when the process
	 * ends.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";/// PROJECT NUMBER
	public static boolean isRegistereOnServer;
	public static String deviceToken;
}
