// Stand-in for Google Play services' GooglePlayServicesUtil: services are always available, and the
// error dialog is a plain AlertDialog, the error notification a plain notification.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity,
			int requestCode, DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener).create();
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
