/*
 * Handles the accept and decline buttons on a location-sharing request notification. For either
 * action, onReceive reads the other user's ID and the notification ID from the intent's "Bundle"
 * extra, shows a toast and dismisses the notification. It then posts userID, subscriberID and a
 * response of "accept" or "decline" to subscriber/respondViewThemRequest on the inner AsyncTask.
 * The task parses the reply's header, but nothing further depends on it.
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

public class LocationSharingRequestEnableBroadcast extends BroadcastReceiver {
	public ProgressDialog dialog;
	NotificationManager manager;
	Context context;
	String getUserID;
	Bundle bundle;
	int getNotifiID=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.manager= (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		// Both actions read the same two bundle keys. If the action matches neither tag, the
		// dispatch below does nothing.
		if (intent.getAction().equalsIgnoreCase(GCMNotificationIntentService.DECLINE_ACTION_TAG)) {
			bundle = intent.getBundleExtra("Bundle");
			getUserID = bundle.getString("USER_ID");
			getNotifiID = bundle.getInt("NOTIFI_ID");
		}else if (intent.getAction().equalsIgnoreCase(GCMNotificationIntentService.ACCEPT_ACTION_TAG)) {
			bundle = intent.getBundleExtra("Bundle");
			getUserID = bundle.getString("USER_ID");
			getNotifiID = bundle.getInt("NOTIFI_ID");
		}

		final String action = intent.getAction();
		if (action.equals(GCMNotificationIntentService.DECLINE_ACTION_TAG)) {
			Toast.makeText(context, "Decline", Toast.LENGTH_SHORT).show();
			manager.cancel(getNotifiID);
			// Both branches build this map the same way and differ only in the response value.
			// Accept, for example, sends response=accept to the same endpoint.
			HashMap<String, String>	mData = new HashMap<String, String>();
			mData.put("userID",SharedPreferenceInfo.getUserID(context));
			mData.put("subscriberID",getUserID);
			mData.put("response","decline");
			Asynctask_Executer object=new Asynctask_Executer(mData,AsynctaskEnum.RequestSending);
			// The task posts to this URL as its first argument in doInBackground.
			Utilities.startMyTask(object,(ServerAPI.URL+"subscriber/respondViewThemRequest"));
		} else if (action.equals(GCMNotificationIntentService.ACCEPT_ACTION_TAG)) {
			Toast.makeText(context, "YES", Toast.LENGTH_SHORT).show();
			manager.cancel(getNotifiID);
			HashMap<String, String>	mData = new HashMap<String, String>();
			mData.put("userID",SharedPreferenceInfo.getUserID(context));
			mData.put("subscriberID",getUserID);
			mData.put("response","accept");
			Asynctask_Executer object=new Asynctask_Executer(mData,AsynctaskEnum.RequestSending);
			Utilities.startMyTask(object,(ServerAPI.URL+"subscriber/respondViewThemRequest"));
		}
	}

	public enum AsynctaskEnum {
		RequestSending
	}
	/**
	 * asynctaskEnum has only the RequestSending case, and it selects the reply handling in
	 * onPostExecute.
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
		protected String  doInBackground(String... urls) {
			try 
			{
				// If an exception is thrown, res is left null and the null is passed to
				// onPostExecute.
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
					// The header status is read but not acted on. A malformed reply only logs a
					// stack trace, and a failed request (no reply) ends here.
					if (result == null) {
						return;
					}
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj!=null)
					{
						// getJSONObject and getString throw JSONException when the key is absent,
						// and that exception is logged and ends the handler.
						JSONObject headerObject=jsonObj.getJSONObject("header");
						String status=headerObject.getString("status");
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
