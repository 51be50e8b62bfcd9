/*
 * Handles the buttons on a location-sharing enable notification. onReceive reads the notification
 * ID and the other user's ID from the intent's "Bundle" extra and dismisses that notification.
 * Decline then only shows a toast. Accept posts both user IDs to subscriber/enableSubscriber on
 * the inner AsyncTask. The receiver keeps its context in a field so that the task's onPostExecute,
 * which runs after onReceive has returned, can open LocationSharingSettings when the reply's
 * header status is "1".
 */
package com.belrirex.alertinfo;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSharingEnableActivityBroadcast extends BroadcastReceiver {

	public ProgressDialog dialog;
	NotificationManager manager;
	/**
	 * Kept so that the inner task can start an activity later; it is set at the top of onReceive,
	 * before any task is created.
	 */
	Context context;
	String getUserID;
	Bundle bundle;
	/**
	 * Read from the bundle's NOTIFI_ID key and passed to NotificationManager.cancel, which
	 * dismisses the notification posted with that ID.
	 */
	int getNotifiID=0;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		this.manager= (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);

		// If the action matches neither tag, the bundle is not read and the dispatch below does
		// nothing.
		if (intent.getAction().equalsIgnoreCase(GCMNotificationIntentService.ENABLE_DECLINE_ACTION_TAG)) {
			bundle = intent.getBundleExtra("Bundle");
			getNotifiID = bundle.getInt("NOTIFI_ID");
			getUserID = bundle.getString("USER_ID");
		}else if (intent.getAction().equalsIgnoreCase(GCMNotificationIntentService.ENABLE_ACCEPT_ACTION_TAG)) {
			bundle = intent.getBundleExtra("Bundle");
			getNotifiID = bundle.getInt("NOTIFI_ID");
			getUserID = bundle.getString("USER_ID");
		}
		final String action = intent.getAction();
		if (action.equals(GCMNotificationIntentService.ENABLE_DECLINE_ACTION_TAG)) {
			Toast.makeText(context, "NO", Toast.LENGTH_SHORT).show();
			manager.cancel(getNotifiID);
		} else if (action.equals(GCMNotificationIntentService.ENABLE_ACCEPT_ACTION_TAG)) {
			Toast.makeText(context, "YES", Toast.LENGTH_SHORT).show();
			manager.cancel(getNotifiID);
			// The request body is the local user's ID from SharedPreferenceInfo plus the
			// subscriber ID that came with the notification.
			HashMap<String, String>	mData = new HashMap<String, String>();
			mData.put("userID",SharedPreferenceInfo.getUserID(context));
			mData.put("subscriberID",getUserID);
			Asynctask_Executer object=new Asynctask_Executer(mData,AsynctaskEnum.RequestSending);
			// The URL is the ServerAPI.URL base followed by the endpoint path, and doInBackground
			// posts to its first URL argument.
			Utilities.startMyTask(object,(ServerAPI.URL+"subscriber/enableSubscriber"));
		}
	}


	public enum AsynctaskEnum {
		RequestSending
	}
	/**
	 * A non-static inner class, so it can reach the receiver's context field. asynctaskEnum
	 * chooses how onPostExecute handles the reply.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String>
	{
		private HashMap<String, String> mData;
		private AsynctaskEnum asynctaskEnum;
		private String res;
		 public Asynctask_Executer(HashMap<String, String>myData,AsynctaskEnum asynctaskEnum)
		 {
			 mData=myData;
			 this.asynctaskEnum=asynctaskEnum;
		 }
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }
		 /**
		  * Runs off the main thread and returns the raw reply body to onPostExecute on the main
		  * thread.
		  */
		 protected String  doInBackground(String... urls) {
			 try 
			 {
				 // On any exception res stays null, and onPostExecute returns on it.
				 res = HttpUtilites.executehttpPost(urls[0],mData);
			 }
			 catch (RuntimeException e) {
				 e.printStackTrace();
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 return res; 

		 }
		 @Override
		 protected void onPostExecute(String result) {
			 switch(asynctaskEnum)
			 {

			 case RequestSending:
				 try
				 {
					 // A failed request leaves a null result, which ends here like a malformed reply.
					 if (result == null) {
						 return;
					 }
					 JSONObject jsonObj = new JSONObject(result);
					 if(jsonObj!=null)
					 {
						 // The reply is expected to look like {"header":{"status":...}}. A missing
						 // header or status throws JSONException, which is logged below.
						 JSONObject headerObject=jsonObj.getJSONObject("header");
						 String status=headerObject.getString("status");
						 // Only status "1" opens the settings screen; any other value ends without
						 // feedback.
						 if(status.equals("1"))
						 {
							 try {
									Intent move = new Intent(LocationSharingEnableActivityBroadcast.this.context, LocationSharingSettings.class);
									// started from a receiver context, so the activity needs its own task
									move.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									LocationSharingEnableActivityBroadcast.this.context.startActivity(move);
								} catch (Exception e) {
									e.printStackTrace();
								}
						 }
					 }
				 }
				 catch (JSONException e) {
					 e.printStackTrace();
					 return;
				 }
				 break;
			 }


			 super.onPostExecute(result);
		 }
	}
}
