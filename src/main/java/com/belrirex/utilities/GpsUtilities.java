/*
 * Holds process-wide location state as mutable static fields: coordinates and country values as
 * strings, plus flags for provider, service and screen status. Nothing here persists or
 * synchronizes them, so readers see the last value any thread wrote.
 */
package com.belrirex.utilities;

/**
 * Contains all the GPS related Utility data
 * Stores latitude, longitude, provider states, service running flags
 */
public class GpsUtilities 
{
	
	public static boolean LocationRepeatingStatus =false;
	public static boolean GPSproviderFailedStatus =false;
	
	public static String FusedLatitude="";
	public static String FusedLongitude="";
	/**
	 * An int counter that starts at 0; nothing in this class increments or resets it.
	 */
	public static int LoopCountFor_10_Mins=0;
	 
	public static String SavedCountryCode="";
	public static String PresentCountryCode="";
	public static String SavedCountry="";
	public static String PresentCountry="";
	
	
	/**
	 * Current and saved coordinates are kept as text and start out as empty strings.
	 */
	public static String Latitude="";
	public static String Longitude="";
	public static String savedLatitude="";
	public static String savedLongitude="";
	
	
	public static boolean isMyServiceRunning=false;
	public static boolean isMyLocationServiceRunning=false;
	public static boolean GPSstate=false;	
	public static boolean Networkstate=false;	
	public static boolean islocationdatafromGPS=false;
	public static boolean isMapscreenrunning=false;
	public static boolean isLocationSharingscreenrunning=false;

}
