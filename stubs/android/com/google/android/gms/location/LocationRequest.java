// Stand-in for Google Play services' LocationRequest: keeps the interval (which the stand-in
// FusedLocationProviderApi passes to LocationManager), the fastest interval and the priority.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;

	/**
	 * Defaults to 0, unlike Play services' one hour.
	 */
	long interval;
	long fastestInterval;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
