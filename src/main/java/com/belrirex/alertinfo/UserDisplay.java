/*
 * Shows the signed-in user's profile from the "USER_INFO" preferences and lets the user flip three
 * on/off settings. The crowd and subscriber switches post their new value to the server through
 * the inner AsyncTask, and that task writes the value back to preferences only when the reply
 * header status is "1". The notification tone switch is stored in preferences at once, with no
 * request. Each switch handler disables the other switches while it works. The home button and the
 * back key both open AlertHomeActivity and finish this screen.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDisplay extends Activity {

	TextView name, mobileNumber, email, dateView,editBtn;
	/**
	 * Held on the activity so that onPreExecute can show it and onPostExecute can dismiss it.
	 */
	public ProgressDialog dialog;
	ImageView proPicture, crowdSwitch, subscriberSwitch,
			notificationToneSwitch, notifiIcon, homeBtn;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * One field per switch, with 0 for off and 1 for on: crowd, then subscriber (_1), then
	 * notification tone (_2); each handler reads its field to choose the next state.
	 */
	int SWITCH_STATE = 0;
	int SWITCH_STATE_1 = 0;
	int SWITCH_STATE_2 = 0;
	TableRow versionRow;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_display);

		UILApplication.initImageLoader(UserDisplay.this);
		AppsFlyerLib.sendTracking(UserDisplay.this);

		dateView = (TextView) findViewById(R.id.date_txt);
		versionRow = (TableRow) findViewById(R.id.version_row);

		// When the live_pointing string is "true", the date and version row stay in the layout but
		// are hidden.
		if (getString(R.string.live_pointing).equals("true")) {
			dateView.setVisibility(View.INVISIBLE);
			versionRow.setVisibility(View.INVISIBLE);
		}

		crowdSwitch = (ImageView) findViewById(R.id.alert_my_profile_crowd_switch);
		subscriberSwitch = (ImageView) findViewById(R.id.alert_my_profile_subscriber_switch);
		notificationToneSwitch = (ImageView) findViewById(R.id.alert_my_profile_notification_switch);
		notifiIcon = (ImageView) findViewById(R.id.alert_my_profile_notifi_icon);
		name = (TextView) findViewById(R.id.alert_display_name);
		mobileNumber = (TextView) findViewById(R.id.alert_display_mobile_number);
		email = (TextView) findViewById(R.id.alert_display_mail_id);
		email.setSelected(true);

		proPicture = (ImageView) findViewById(R.id.alert_display_pro_pic);
		homeBtn = (ImageView) findViewById(R.id.alert_myprofile_home_button);
		editBtn=(TextView)findViewById(R.id.user_display_edit_btn);

		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failed images all fall back to the same placeholder. RGB_565 uses
		// two bytes per pixel, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.alert_ic_no_img)
				.showImageForEmptyUri(R.drawable.alert_ic_no_img)
				.showImageOnFail(R.drawable.alert_ic_no_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO",
				MODE_PRIVATE);
		
		// A missing key leaves the layout text unchanged. The last name is appended with a leading
		// space, so first "Ana" and last "Ruiz" give "Ana Ruiz"; with only a last name stored, the
		// text starts with that space.
		if(sharedpreferences.contains("first_name")){
			name.setText(sharedpreferences.getString("first_name", ""));
		}
		if(sharedpreferences.contains("last_name")){
			name.append(" "+sharedpreferences.getString("last_name", ""));
		}
		if(sharedpreferences.contains("email_address")){
			email.setText(sharedpreferences.getString("email_address", ""));
		}
		if(sharedpreferences.contains("mobile_number")){
			mobileNumber.setText(sharedpreferences.getString("mobile_number", ""));
		}
		if (sharedpreferences.contains("profile_pic")) {
			String s = sharedpreferences.getString("profile_pic", "");
			imageLoader.displayImage(s, proPicture, options);
		}

		// Only the exact string "1" counts as on; any other stored value sets the switch off. If
		// the key is absent, the field stays 0 and the image keeps its layout default.
		if (sharedpreferences.contains("crowd_sourced_alert")) {
			if (sharedpreferences.getString("crowd_sourced_alert", "").equals(
					"1")) {
				SWITCH_STATE = 1;
				crowdSwitch.setImageResource(R.drawable.alert_provider_swtch_on);
			} else {
				SWITCH_STATE = 0;
				crowdSwitch
						.setImageResource(R.drawable.alert_provider_swtch_off);
			}
		}
		if (sharedpreferences.contains("subscriber_alert")) {
			if (sharedpreferences.getString("subscriber_alert", "").equals("1")) {
				SWITCH_STATE_1 = 1;
				subscriberSwitch
						.setImageResource(R.drawable.alert_provider_swtch_on);
			} else {
				SWITCH_STATE_1 = 0;
				subscriberSwitch
						.setImageResource(R.drawable.alert_provider_swtch_off);
			}
		}
		if (sharedpreferences.contains("notification_tone_status")) {
			if (sharedpreferences.getString("notification_tone_status", "")
					.equals("1")) {
				SWITCH_STATE_2 = 1;
				notifiIcon
						.setImageResource(R.drawable.alert_notification_icon_unmute);
				notificationToneSwitch
						.setImageResource(R.drawable.alert_provider_swtch_on);
			} else {
				SWITCH_STATE_2 = 0;
				notifiIcon.setImageResource(R.drawable.notification_icon_mute);
				notificationToneSwitch
						.setImageResource(R.drawable.alert_provider_swtch_off);
			}
		}

		versionRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The distance and check-in diagnostics are shown only when live_pointing is not
				// "true", which matches the case where this row is visible.
				if (!getString(R.string.live_pointing).equals("true")) {
					String s = "CURRENT DISTANCE : " + UserInfo.CURRENT_DISTANCE + " SERVER DISTANCE : " + UserInfo.SERVER_DISTANCE+" CHECKIN STATE : "+UserInfo.CHECKIN_STATE;
					alert.showAlertDialog(UserDisplay.this, "Alert-360", s,true);
				} 
			}
		});
		
		editBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mov = new Intent(UserDisplay.this,UserDetailsActivity.class);
				startActivity(mov);
				// finish() removes this screen, so it is rebuilt from preferences when opened
				// again.
				finish();
			}
		});

		crowdSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other two switches stay disabled until onPostExecute re-enables all three.
				// The tapped switch itself is left enabled.
				subscriberSwitch.setEnabled(false);
				notificationToneSwitch.setEnabled(false);
				// The image and field change before the request is sent. If the server refuses,
				// they keep the new value, and only the stored preference is left as it was.
				if (SWITCH_STATE == 0) {
					SWITCH_STATE = 1;
					crowdSwitch
							.setImageResource(R.drawable.alert_provider_swtch_on);
					HashMap<String, String> mdata = new HashMap<String, String>();
					// The body carries the user ID and just this one flag, e.g. userID plus
					// crowd_sourced_alert "1". onPostExecute relies on that to choose which key to
					// save.
					mdata.put("userID", SharedPreferenceInfo
							.getUserID(getApplicationContext()));
					mdata.put("crowd_sourced_alert", "" + SWITCH_STATE);

					Asynctask_Executer thread = new Asynctask_Executer(mdata,
							AsynctaskEnum.UpdatingSetting);
					Utilities.startMyTask(thread, ServerAPI.URL
							+ "user/updateUserSettings");
				} else if (SWITCH_STATE == 1) {
					SWITCH_STATE = 0;
					crowdSwitch
							.setImageResource(R.drawable.alert_provider_swtch_off);
					HashMap<String, String> mdata = new HashMap<String, String>();
					mdata.put("userID", SharedPreferenceInfo
							.getUserID(getApplicationContext()));
					mdata.put("crowd_sourced_alert", "" + SWITCH_STATE);

					Asynctask_Executer thread = new Asynctask_Executer(mdata,
							AsynctaskEnum.UpdatingSetting);
					Utilities.startMyTask(thread, ServerAPI.URL
							+ "user/updateUserSettings");
				}
			}
		});

		subscriberSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				crowdSwitch.setEnabled(false);
				notificationToneSwitch.setEnabled(false);
				if (SWITCH_STATE_1 == 0) {
					SWITCH_STATE_1 = 1;
					subscriberSwitch
							.setImageResource(R.drawable.alert_provider_swtch_on);
					HashMap<String, String> mdata = new HashMap<String, String>();
					mdata.put("userID", SharedPreferenceInfo
							.getUserID(getApplicationContext()));
					mdata.put("subscriber_alert", "" + SWITCH_STATE_1);
					Asynctask_Executer thread = new Asynctask_Executer(mdata,
							AsynctaskEnum.UpdatingSetting);
					Utilities.startMyTask(thread, ServerAPI.URL
							+ "user/updateUserSettings");
				} else if (SWITCH_STATE_1 == 1) {
					SWITCH_STATE_1 = 0;
					subscriberSwitch
							.setImageResource(R.drawable.alert_provider_swtch_off);
					HashMap<String, String> mdata = new HashMap<String, String>();
					mdata.put("userID", SharedPreferenceInfo
							.getUserID(getApplicationContext()));
					mdata.put("subscriber_alert", "" + SWITCH_STATE_1);
					Asynctask_Executer thread = new Asynctask_Executer(mdata,
							AsynctaskEnum.UpdatingSetting);
					Utilities.startMyTask(thread, ServerAPI.URL
							+ "user/updateUserSettings");
				}
			}
		});

		notificationToneSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path makes no request, so it re-enables the other switches itself after a
				// successful commit. If an exception is thrown, they are left disabled.
				crowdSwitch.setEnabled(false);
				subscriberSwitch.setEnabled(false);
				if (SWITCH_STATE_2 == 0) {
					try {
						SharedPreferences sharedpreferences = getSharedPreferences(
								"USER_INFO", MODE_PRIVATE);
						Editor editor = sharedpreferences.edit();

						editor.putString("notification_tone_status", "1");
						// commit() writes synchronously, so onCreate reads the new value the next
						// time this screen opens.
						editor.commit();

						SWITCH_STATE_2 = 1;
						notifiIcon
								.setImageResource(R.drawable.alert_notification_icon_unmute);
						notificationToneSwitch
								.setImageResource(R.drawable.alert_provider_swtch_on);
						crowdSwitch.setEnabled(true);
						subscriberSwitch.setEnabled(true);
						Toast.makeText(getApplicationContext(),
								"Setting updated successfully",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (SWITCH_STATE_2 == 1) {
					try {
						SharedPreferences sharedpreferences = getSharedPreferences(
								"USER_INFO", MODE_PRIVATE);
						Editor editor = sharedpreferences.edit();

						editor.putString("notification_tone_status", "0");
						editor.commit();

						SWITCH_STATE_2 = 0;
						notifiIcon
								.setImageResource(R.drawable.notification_icon_mute);
						notificationToneSwitch
								.setImageResource(R.drawable.alert_provider_swtch_off);
						crowdSwitch.setEnabled(true);
						subscriberSwitch.setEnabled(true);
						Toast.makeText(getApplicationContext(),
								"Setting updated successfully",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mov = new Intent(UserDisplay.this,
						AlertHomeActivity.class);
				startActivity(mov);
				finish();
				// The transition is set after finish(); it applies only when the shared
				// navigation-animation flag is on.
				if (UserInfo.NavigateAnimationState) {
					overridePendingTransition(
							UserInfo.IN_ANIMATION_FROM_BOTTOM,
							UserInfo.OUT_ANIMATION_FROM_BOTTOM);
				}
			}
		});
	}

	/**
	 * Names the single request kind that onPostExecute switches on.
	 */
	public enum AsynctaskEnum {
		UpdatingSetting,;
	}

	/**
	 * Posts mData to the URL passed as the first execute argument, under a modal "Updating.."
	 * dialog, and handles the reply on the UI thread.
	 */
	class Asynctask_Executer extends
			AsyncTask<String, Void, String> {
		/**
		 * Also tells onPostExecute which preference the request concerns, through the keys
		 * present.
		 */
		private HashMap<String, String> mData;
		private String res;
		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData,
				AsynctaskEnum asynctaskEnum) {
			mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog
					.show(UserDisplay.this, "", "Updating..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception here leaves res null, which onPostExecute reports through the same
				// path as unparsable JSON.
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// All three switches are re-enabled before the reply is parsed, so a failed or
			// unparsable reply still frees them.
			subscriberSwitch.setEnabled(true);
			crowdSwitch.setEnabled(true);
			notificationToneSwitch.setEnabled(true);

			switch (asynctaskEnum) {
			case UpdatingSetting: {
				JSONObject jsonObj;
				try {
					// A missing reply is turned into a JSONException so that it shares the error
					// toast and early return below.
					if (result == null) {
						throw new JSONException("no reply");
					}
					jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						// A reply needs a "header" object with a "status" string. A missing key
						// throws JSONException; any status other than "1" only shows the failure
						// toast.
						JSONObject header = jsonObj.getJSONObject("header");
						String status = header.getString("status");
						if (status.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"Setting updated successfully",
									Toast.LENGTH_SHORT).show();
							SharedPreferences sharedpreferences = getSharedPreferences(
									"USER_INFO", MODE_PRIVATE);
							Editor editor = sharedpreferences.edit();
							// Only the flag this request posted is written, so a switch whose own
							// update failed is not stored as though the server had taken it.
							if (mData.containsKey("crowd_sourced_alert")) {
								try {
									// This saves the current field value, not the value that was
									// posted. The field was already set when the switch was
									// tapped.
									editor.putString("crowd_sourced_alert",""+ SWITCH_STATE);
								} catch (Exception e) {
									editor.putString("crowd_sourced_alert", "");
								}
							}
							if (mData.containsKey("subscriber_alert")) {
								try {
									editor.putString("subscriber_alert",""+ SWITCH_STATE_1);
								} catch (Exception e) {
									editor.putString("subscriber_alert", "");
								}
							}
							editor.commit();
						} else {
							Toast.makeText(getApplicationContext(),
									"Setting update failed",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Sorry! please check your number",
							Toast.LENGTH_SHORT).show();
					// Returning here skips super.onPostExecute, unlike the success and
					// status-failure paths.
					return;
				}
			}
			// The UpdatingSetting case has no break, so it falls into this default, which only
			// breaks.
			default: {
				break;
			}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The back key opens the home screen and finishes this one, then the event is still passed to
	 * the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(UserDisplay.this, AlertHomeActivity.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD,
						UserInfo.OUT_ANIMATION_BACKWARD);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
