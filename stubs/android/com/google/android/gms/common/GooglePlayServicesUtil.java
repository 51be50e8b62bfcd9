// Stand-in for Google Play services' GooglePlayServicesUtil: services are always available, and the
// error notification is a plain notification.
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, while Play services checks what is installed.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The error as a plain notification, for callers with no activity.
	 */
	public static void showErrorNotification(int errorCode, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(errorCode, new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle("Google Play services error " + errorCode).build());
	}
}
