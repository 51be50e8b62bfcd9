/*
 * Receives GCM push messages and turns each one into a system notification. onHandleIntent acts
 * only on regular messages: it waits about fifteen seconds, copies the sound preference into the
 * static notificationStatus, then picks a builder by the "subscriberRequest" extra. Three static
 * builders use the older Notification API with a time-based id. The NotificationCompat builders
 * use either the shared id 1, so each replaces the last, or a random id with two broadcast action
 * buttons. The "true" and "update" branches also send a package-local broadcast before notifying,
 * and handling ends with GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.belrirex.alertinfo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * As an IntentService it runs onHandleIntent on one worker thread, so queued pushes are handled
 * one at a time in arrival order and the sleeps below never block the main thread.
 */
public class GCMNotificationIntentService extends IntentService 
{
	public static final String TAG = "GCMNotificationIntentService";
	/**
	 * Static because the static generate* builders read it as well. It holds over from one message
	 * to the next, and starts at 0, so sound stays off until the tone preference has been read as
	 * "1".
	 */
	static int notificationStatus;
	static int counter = 0;
	/**
	 * Broadcast actions set on the notification buttons; a receiver in the app must filter on
	 * these exact strings to get the taps.
	 */
	static String DECLINE_ACTION_TAG = "DECLINE_ACTION";
	static String ACCEPT_ACTION_TAG = "ACCEPT_ACTION";
	static String ENABLE_DECLINE_ACTION_TAG = "ENABLE_DECLINE_ACTION";
	static String ENABLE_ACCEPT_ACTION_TAG = "ENABLE_ACCEPT_ACTION";
	Context context;
	/**
	 * Action of the broadcast sent by communicate() when a request push arrives; setPackage keeps
	 * it inside this app.
	 */
	private  String NOTIFICATION = "com.belrirex.alertinfo.requestcount";
	/**
	 * Action of the broadcast sent by updateCountCommunicate() for "update" pushes when a user ID
	 * is known.
	 */
	private String UPDATE_COUNT_NOTIFICATION = "com.belrirex.alertinfo.updatecount";
	ArrayList<String> pendingMessages = new ArrayList<String>();
	/**
	 * Created again for each regular message at the start of the try block; only the location
	 * sharing branches draw from it.
	 */
	Random random;
	/**
	 * Set per location sharing message from random.nextInt(), so it may be negative; it serves as
	 * both the notification id and the PendingIntent request code.
	 */
	int notificationId = 0;
	public GCMNotificationIntentService() 
	{
		// The name passed to IntentService is used for its worker thread.
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		// GoogleCloudMessaging classifies the intent as a message, a send error or a
		// deleted-messages notice.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Push payloads arrive as extras; with an empty bundle nothing is posted and control goes
		// straight to the completion call.
		if (!extras.isEmpty()) 
		{ 
			// Send errors and deleted-messages notices are accepted but produce no notification.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{

			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{

			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				// If it's a regular GCM message, do some work.
				for (int i = 0; i < 3; i++) 
				{
					// Three passes of five seconds each delay every regular message by about
					// fifteen seconds; an interrupt only cuts one sleep short and the loop goes
					// on.
					Log.i("GCMNotificationIntentService",
					"Working..." + (i+1)
					+ "/5 @ " + SystemClock.elapsedRealtime());
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e)
					{
					}
				}
				Log.i("GCMNotificationIntentService",
				"Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				Log.i("GCMNotificationIntentService", "Received: " + extras.toString());
				// Any exception in dispatch, for example a missing extra that is later
				// dereferenced, is printed and that message posts nothing, but the completion call
				// below still runs.
				try
				{
					 
					random= new Random();
					// The tone flag is refreshed only when the key exists: "1" enables sound, any
					// other value disables it, and an absent key leaves the previous value.
					SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
					 if (sharedpreferences.contains("notification_tone_status"))
					 {	
						 String notificationTone=sharedpreferences.getString("notification_tone_status", "");
						 if(notificationTone.equals("1"))
								notificationStatus=1;
							else
								notificationStatus=0;
					 } 
					 
					 // Selects the branch; if the extra is missing, equals throws a
					 // NullPointerException that the catch below handles.
					 String subscriberRequest = intent.getExtras().getString("subscriberRequest");
					 if(subscriberRequest.equals("true"))
					 {
						String getReceivedDeviceToken= intent.getExtras().getString("receiverDeviceToken");
						String getNotificationMessage= intent.getExtras().getString("notificationMessage");
						// The broadcast goes out before the notification, so in-app receivers hear
						// of the request even if posting it fails.
						communicate();
						generateRequestNotification(getApplicationContext(), getReceivedDeviceToken, getNotificationMessage);
						
					 }
					 else if(subscriberRequest.equals("accepted"))
					 {
						String getReceivedDeviceToken= intent.getExtras().getString("receiverDeviceToken");
						String getNotificationMessage= intent.getExtras().getString("notificationMessage");
						generateRequestAcceptedNotification(getApplicationContext(), getReceivedDeviceToken, getNotificationMessage);
					 }
					 else if(subscriberRequest.equals("update"))
					 {
						String getReceivedDeviceToken= intent.getExtras().getString("push_receiverDeviceToken");
						String getNotificationMessage= intent.getExtras().getString("push_notificationMessage");
						String getAlertID =intent.getExtras().getString("push_alertID");
						String getReceiverType= intent.getExtras().getString("push_receiverType");
						// The ID is loaded into the shared UserInfo field. "Unknown" is replaced
						// with an empty string, and for that case neither the broadcast nor the
						// notification is sent.
						UserInfo.User_ID = SharedPreferenceInfo.getUserID(getApplicationContext());
						if(UserInfo.User_ID.equals("Unknown"))
							UserInfo.User_ID = "";
						else
						{	
							// The count broadcast precedes the alert notification, and both are
							// skipped when no user is known.
							updateCountCommunicate();
							generateNotification(getApplicationContext(), getReceivedDeviceToken, getNotificationMessage, getAlertID, getReceiverType);
						} 
					 }
					 else if(subscriberRequest.equals("noaction"))
					 {
						 String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 noActionNotification(getMsgHeader,getMsgContentTitle,getMsgContent);
					 }
					 else if(subscriberRequest.equals("openapp"))
					 {
						 String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 openSplashscreenNotification(getApplicationContext(),getMsgHeader,getMsgContentTitle,getMsgContent);
					 }
					 else if(subscriberRequest.equals("versionupdate"))
					 {
						 String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 String getMsgUrl = intent.getExtras().getString("msg_url");
						 versionUpdateNotification(getMsgHeader,getMsgContentTitle,getMsgContent,getMsgUrl);
					 }
					 else if(subscriberRequest.equals("LocationSharingRequestEnable"))
					 {
					
						String getReceivedDeviceToken= intent.getExtras().getString("receiverDeviceToken");
						String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 String getuserID = intent.getExtras().getString("userID");
						// Each location sharing push gets its own id, so several can be on screen
						// at once, each with its own live buttons.
						notificationId = random.nextInt();
						locationSharingRequestReceivedNotification(getMsgHeader,getMsgContentTitle,getMsgContent,getuserID,notificationId);
					 }
					 else if(subscriberRequest.equals("LocationSharingEnableActivity"))
					 {
						String getReceivedDeviceToken= intent.getExtras().getString("receiverDeviceToken");
						String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 String getuserID = intent.getExtras().getString("userID");
						notificationId = random.nextInt();
						locationSharingEnableNotification(getMsgHeader,getMsgContentTitle,getMsgContent,getuserID,notificationId);
					 }
					 else if(subscriberRequest.equals("MPRESOURCE") || subscriberRequest.equals("MPEC") || subscriberRequest.equals("MPANS") || subscriberRequest.equals("MPTUT") || subscriberRequest.equals("MPLOC"))

					 {
						 // The device token and user ID are read but not passed on;
						 // subscriberRequest itself goes on as the tag that picks the target
						 // screen.
						 String getReceivedDeviceToken= intent.getExtras().getString("receiverDeviceToken");
						 String getMsgHeader = intent.getExtras().getString("msg_header");
						 String getMsgContentTitle = intent.getExtras().getString("msg_content_title");
						 String getMsgContent = intent.getExtras().getString("msg_content");
						 String getuserID = intent.getExtras().getString("userID");
						 openMessagingScreen(subscriberRequest,getApplicationContext(),getMsgHeader,getMsgContentTitle,getMsgContent);	 
					 }

					 
					 else
					 {
						// Any other value, such as an unknown type, is treated like "update" but
						// without the count broadcast; it reads the same push_ extras and needs a
						// known user ID.
						String getReceivedDeviceToken= intent.getExtras().
						getString("push_receiverDeviceToken");
						String getNotificationMessage= intent.getExtras().
						getString("push_notificationMessage");
						String getAlertID =intent.getExtras().getString("push_alertID");
						String getReceiverType= intent.getExtras().
						getString("push_receiverType");
						UserInfo.User_ID = SharedPreferenceInfo.getUserID(getApplicationContext());
						if(UserInfo.User_ID.equals("Unknown"))
							UserInfo.User_ID = "";
						else
						{	
							generateNotification(getApplicationContext(), getReceivedDeviceToken, getNotificationMessage, getAlertID, getReceiverType);
						} 
					 }
				}
				 catch(NullPointerException e)
				 {
					 // The NullPointerException clause comes first only to separate it in the
					 // stack trace; both clauses just print and continue.
					 e.printStackTrace();
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
			}
		}
		// Runs after every branch, including ignored message types and caught exceptions, so the
		// receiver's completion call is made for each intent that gets this far.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	/**
	 * Builds a sticky, maximum-priority notification with Decline and Accept buttons. Each button
	 * broadcasts to this package with a "Bundle" extra holding NOTIFI_ID and USER_ID, so the
	 * handler can tell which notification and which user the tap refers to.
	 */
	private void locationSharingRequestReceivedNotification(String getMsgHeader, String getMsgContentTitle, String getMsgContent, String getuserID, int getNotificationId) 
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		// Auto-cancel is off, so a tap does not remove the notification; it stays until something
		// cancels NOTIFI_ID or the user dismisses it.
		MyNotification.setAutoCancel(false);
		MyNotification.setTicker(getMsgHeader);
		MyNotification.setContentTitle(getMsgContentTitle);
		MyNotification.setContentText(getMsgContent);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(getMsgContent));
		// DEFAULT_SOUND only; vibration and lights are not requested here, unlike the DEFAULT_ALL
		// used by the static builders.
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_MAX);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		// DECLINE
		Intent declineintent = new Intent();
		declineintent.setAction(DECLINE_ACTION_TAG);
		// An implicit broadcast limited to this package, so only this app's receivers can get the
		// tap.
		declineintent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("NOTIFI_ID", getNotificationId);
		bundle.putString("USER_ID", getuserID);
		declineintent.putExtra("Bundle", bundle);
		// Decline and accept use the notification id as their request code, and their action
		// strings keep the two apart. FLAG_CANCEL_CURRENT thus replaces only a PendingIntent of
		// the same notification, so each notification of this kind keeps live buttons with its
		// own NOTIFI_ID and USER_ID.
		PendingIntent decline = PendingIntent.getBroadcast(this, getNotificationId, declineintent, PendingIntent.FLAG_CANCEL_CURRENT);
		MyNotification.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Decline", decline);
		// ACCEPT
		Intent Acceptintent = new Intent();
		Acceptintent.setAction(ACCEPT_ACTION_TAG);
		Acceptintent.setPackage(getPackageName());
		Bundle Acceptbundle = new Bundle();
		Acceptbundle.putInt("NOTIFI_ID", getNotificationId);
		Acceptbundle.putString("USER_ID", getuserID);
		Acceptintent.putExtra("Bundle", Acceptbundle);
		PendingIntent accept = PendingIntent.getBroadcast(this, getNotificationId, Acceptintent, PendingIntent.FLAG_CANCEL_CURRENT);
		MyNotification.addAction(android.R.drawable.ic_menu_send, "Accept", accept);
		// Posting under the same id that went into NOTIFI_ID lets the button handler cancel
		// exactly this notification.
		notificationmanager.notify(getNotificationId, MyNotification.build());
	}
	/**
	 * Same layout as the request notification, but the buttons read "Dismiss" and "Enable" and
	 * broadcast the ENABLE_* actions with the same NOTIFI_ID/USER_ID bundle.
	 */
	private void locationSharingEnableNotification(String getMsgHeader,String getMsgContentTitle, String getMsgContent, String getuserID, int getNotificationId)
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		MyNotification.setAutoCancel(false);
		MyNotification.setTicker(getMsgHeader);
		MyNotification.setContentTitle(getMsgContentTitle);
		MyNotification.setContentText(getMsgContent);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(getMsgContent));
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_MAX);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		// DECLINE
		Intent declineintent = new Intent();
		declineintent.setAction(ENABLE_DECLINE_ACTION_TAG);
		declineintent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("NOTIFI_ID",getNotificationId );
		bundle.putString("USER_ID", getuserID);
		declineintent.putExtra("Bundle", bundle);
		// ENABLE_* actions differ from the plain DECLINE/ACCEPT ones, so these buttons do not
		// cancel the pending intents of a location sharing request notification. The notification
		// id as request code keeps each enable notification's buttons live, as above.
		PendingIntent decline = PendingIntent.getBroadcast(this, getNotificationId, declineintent, PendingIntent.FLAG_CANCEL_CURRENT);
		MyNotification.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Dismiss", decline);
		// ACCEPT
		Intent Acceptintent = new Intent();
		Acceptintent.setAction(ENABLE_ACCEPT_ACTION_TAG);
		Acceptintent.setPackage(getPackageName());
		Bundle Acceptbundle = new Bundle();
		Acceptbundle.putInt("NOTIFI_ID", getNotificationId);
		Acceptbundle.putString("USER_ID", getuserID);
		Acceptintent.putExtra("Bundle", Acceptbundle);
		PendingIntent accept = PendingIntent.getBroadcast(this, getNotificationId, Acceptintent, PendingIntent.FLAG_CANCEL_CURRENT);
		MyNotification.addAction(android.R.drawable.ic_menu_send, "Enable", accept);
		notificationmanager.notify(getNotificationId, MyNotification.build());
	}
	/**
	 * Posts an auto-cancelling alert that opens MapScreenEmergency when receiverType is "EC", and
	 * MapScreen for any other value. The token, message, alert ID and type are passed as gcm_*
	 * extras, along with gcm_from set to "Notification".
	 */
	private static void generateNotification(Context context, String receiverDeviceToken, String notificationMessage, String alertID,String receiverType)
	{
		int icon = R.drawable.ic_notify;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, notificationMessage, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = null;
		Date now = new Date();
		// The id is the current time in milliseconds cast to int, which keeps the low 32 bits: a
		// time of 4,294,967,297 ms gives id 1. Two pushes within the same millisecond would share
		// an id, and the second would replace the first.
		long uniqueId = now.getTime();
		// A null receiverType throws here, and the caller's catch drops the message.
		if(receiverType.equals("EC"))
			notificationIntent = new Intent(context, MapScreenEmergency.class);
		else
			notificationIntent = new Intent(context, MapScreen.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.putExtra("gcm_receiverDeviceToken", receiverDeviceToken);
		notificationIntent.putExtra("gcm_notificationMessage", notificationMessage);
		notificationIntent.putExtra("gcm_alertID", alertID);
		notificationIntent.putExtra("gcm_receiver_type", receiverType);
		notificationIntent.putExtra("gcm_from", "Notification");
		// PendingIntents are matched on action and component, not on extras. A unique action stops
		// getActivity with request code 0 from handing back an earlier PendingIntent that carries
		// old extras.
		notificationIntent.setAction("set_action" + uniqueId);
		if(receiverType.equals("SA"))
			Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+ context.getPackageName() + "/2131034112"); 	
		else
			Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+ context.getPackageName() + "/2131034112");
		// Flags 0 with the unique action means each alert gets a new PendingIntent holding its own
		// extras.
		PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notification.setLatestEventInfo(context, title, notificationMessage,intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL adds the default sound, vibration and lights, but only when the tone
		// preference was "1".
		if(notificationStatus == 1)
			notification.defaults |= Notification.DEFAULT_ALL;
		notificationManager.notify((int) uniqueId, notification);
	}
	/**
	 * The same time-based pattern, opening FriendsandFamilyReceivedrequest with no extras; the
	 * unique action still keeps each PendingIntent separate.
	 */
	private static void generateRequestNotification(Context context, String receiverDeviceToken,String notificationMessage)
	{
		int icon = R.drawable.ic_notify;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, notificationMessage, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = null;
		Date now = new Date();
		long uniqueId = now.getTime();
		notificationIntent = new Intent(context, FriendsandFamilyReceivedrequest.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.setAction("set_action" + uniqueId);
		PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notification.setLatestEventInfo(context, title, notificationMessage,intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if(notificationStatus == 1)
			notification.defaults |= Notification.DEFAULT_ALL;
		notificationManager.notify((int) uniqueId, notification);
	}
	/**
	 * The same pattern as the request notification, but the tap opens FriendsandFamily.
	 */
	private static void generateRequestAcceptedNotification(Context context, String receiverDeviceToken,String notificationMessage) 
	{
		int icon = R.drawable.ic_notify;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, notificationMessage, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = null;
		Date now = new Date();
		long uniqueId = now.getTime();
		notificationIntent = new Intent(context, FriendsandFamily.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.setAction("set_action" + uniqueId);
		PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notification.setLatestEventInfo(context, title, notificationMessage,intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if(notificationStatus == 1)
			notification.defaults |= Notification.DEFAULT_ALL;
		notificationManager.notify((int) uniqueId, notification);
	}
	/**
	 * A high-priority notification with no content intent, so a tap only dismisses it through
	 * auto-cancel.
	 */
	private void noActionNotification(String header, String contentTitle,String content) 
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		MyNotification.setAutoCancel(true);
		MyNotification.setTicker(header);
		MyNotification.setContentTitle(contentTitle);
		MyNotification.setContentText(content);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_HIGH);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		// The fixed id 1 is shared with the openapp, versionupdate and messaging notifications, so
		// whichever is posted last replaces the one shown.
		notificationmanager.notify(1, MyNotification.build());
		
	}
	/**
	 * Like noActionNotification, but a tap launches SplashScreen.
	 */
	private void openSplashscreenNotification(Context context, String header,String contentTitle, String content) 
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		MyNotification.setAutoCancel(true);
		MyNotification.setTicker(header);
		MyNotification.setContentTitle(contentTitle);
		MyNotification.setContentText(content);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_HIGH);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, SplashScreen.class);
		// Request code 0 and flags 0 return any existing PendingIntent for SplashScreen; this is
		// harmless here because the intent has no extras.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		MyNotification.setContentIntent(pi);
		notificationmanager.notify(1, MyNotification.build());
	}
	/**
	 * A tap sends ACTION_VIEW for the pushed URL, so the system picks the app that handles that
	 * URI, such as a browser for an http link.
	 */
	private void versionUpdateNotification(String header, String contentTitle,String content, String URL) 
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		MyNotification.setAutoCancel(true);
		MyNotification.setTicker(header);
		MyNotification.setContentTitle(contentTitle);
		MyNotification.setContentText(content);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_HIGH);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		PendingIntent pending = PendingIntent.getActivity(this, 0, myIntent,0);
		MyNotification.setContentIntent(pending);
		notificationmanager.notify(1, MyNotification.build());
	}
	
	/**
	 * The TAG parameter hides the class constant of that name and holds the subscriberRequest
	 * value. The caller passes only the five MP* values, so one branch always sets the intent.
	 */
	private void openMessagingScreen(String TAG, Context context, String header,String contentTitle, String content) 
	{
		NotificationCompat.Builder MyNotification = new NotificationCompat.Builder(this);
		MyNotification.setSmallIcon(R.drawable.ic_notify);
		MyNotification.setWhen(System.currentTimeMillis());
		MyNotification.setAutoCancel(true);
		MyNotification.setTicker(header);
		MyNotification.setContentTitle(contentTitle);
		MyNotification.setContentText(content);
		MyNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		if(notificationStatus == 1)
			MyNotification.setDefaults(Notification.DEFAULT_SOUND);
		MyNotification.setPriority(Notification.PRIORITY_HIGH);
		NotificationManager notificationmanager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		Intent intent = null;
		if(TAG.equals("MPRESOURCE")) // Resources
		{
			intent = new Intent(context, ResourcesScreen.class);
		}
		else if(TAG.equals("MPEC"))
		{
			intent = new Intent(context, FriendsandFamily.class);
		}
		else if(TAG.equals("MPANS"))
		{
			intent = new Intent(context, AlertNotifiSetting.class);
		}
		else if(TAG.equals("MPTUT"))
		{
			intent = new Intent(context, MainSlider.class);
			// The tutorial screen gets "from" set to "PushNotification" so it can tell a push
			// launch from other entries.
			intent.putExtra("from", "PushNotification");
		}
		else if(TAG.equals("MPLOC")) // Location sharing
		{
			intent = new Intent(context, LocationSharing.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
		MyNotification.setContentIntent(pending);
		notificationmanager.notify(1, MyNotification.build());
		
	}
	private void communicate()
	{
		// The extra is a string "true", not a boolean, so receivers must read it with
		// getStringExtra.
		Intent r = new Intent(NOTIFICATION);
		r.putExtra("requestReceived", "true" );
		r.setPackage(getPackageName());
		sendBroadcast(r);
	}
	/**
	 * Sent only for "update" pushes when a user ID is known, just before the alert notification is
	 * posted.
	 */
	private void updateCountCommunicate()
	{
		Intent r = new Intent(UPDATE_COUNT_NOTIFICATION);
		r.putExtra("updateCount", "true" );
		r.setPackage(getPackageName());
		sendBroadcast(r);
	}
}
