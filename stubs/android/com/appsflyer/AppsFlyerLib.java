// Stand-in for AppsFlyer's AppsFlyerLib (an attribution service): records nothing and sends
// nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
	}
}
