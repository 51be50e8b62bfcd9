package com.belrirex.utilities;

/**
 * Contains all the the Utility Data related to Server
 * Stores Server URL and check-in state
 */
public class ServerAPI {
	
	/**
	 * Not final, so it can be reassigned at runtime. The trailing slash lets relative paths be
	 * joined without an extra separator.
	 */
	public static String URL="http://api.service.example/v1/";
	
	public static boolean CheckinState=false;

}
