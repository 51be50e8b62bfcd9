/*
 * Activity that verifies a PIN the user typed, then signs the user up or refreshes an existing
 * profile through a chain of background HTTP posts. Tapping Continue with a non-empty PIN opens a
 * Google account picker. The chosen account's email is kept, and the PIN goes with the stored
 * mobile number to the verify endpoint. From there, each task's onPostExecute starts the next one.
 * New users go sign-up, then details, then the tutorial slider. Existing users go details, then a
 * sign-up re-post carrying device info, then the home screen. State is shared through static
 * fields on UserInfo, GcmUtilities and GpsUtilities and through the activity's dialog and
 * profilePictureUrl fields.
 */
package com.belrirex.alertinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.common.AccountPicker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen reached with UserInfo.mobile_number and UserInfo.isNewUser already set, since both are
 * read here but never assigned.
 */
public class PinValidateScreen extends Activity {

	private EditText pin_textbox;
	private Button pin_ok_button;
	/**
	 * Shared by every task in the chain: each onPreExecute replaces it with a new dialog and each
	 * onPostExecute dismisses the current one before starting the next task, so only one is shown
	 * at a time.
	 */
	public ProgressDialog dialog;
	/**
	 * Filled once in onCreate and read on a background thread by the sign-up step when no email
	 * was picked.
	 */
	public Account[] accounts;
	private AlertDialogManager alertdialog;

	/**
	 * Shown underlined in the support label through Html.fromHtml; no click handling is attached
	 * to it in this class.
	 */
	String htmlString = "www.vendor.example/support";
	TextView supportTxt;

	/**
	 * Sent as profile_pic by every sign-up post. The details step overwrites it with the stored
	 * picture URL before an existing user's re-post, so that post carries the server's picture
	 * instead of this default.
	 */
	String profilePictureUrl = "http://api.vendor.example/images/no-image-male.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_validation_screen);

		pin_textbox = (EditText) findViewById(R.id.pinactivity_pin_textbox);
		pin_ok_button = (Button) findViewById(R.id.pinactivity_continue_button_pin);
		supportTxt = (TextView) findViewById(R.id.pin_validation_support_txt);
		// Wrapping the text in u tags makes Html.fromHtml render it underlined.
		supportTxt.setText(Html.fromHtml("<u>" + htmlString + "</u>"));

		AccountManager am = AccountManager.get(this);
		// These accounts are used later by the sign up task to look up the device's primary email
		// when no account was picked.
		accounts = am.getAccounts();

		alertdialog = new AlertDialogManager();

		// Only a non-empty trimmed PIN opens the picker; an empty or all-space PIN just shows a
		// toast and nothing is sent.
		pin_ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin_number = pin_textbox.getText().toString().trim();
				if (pin_number.length() > 0) {

					// Limits the chooser to Google-type accounts and always prompts, so
					// onActivityResult gets an explicit choice under request code 100.
					Intent googlePicker = AccountPicker
							.newChooseAccountIntent(null, null,
									new String[] { "com.google" },
									true, // always prompt for an account
									null, null, null, null);
					startActivityForResult(googlePicker, 100);

				}

				else {
					Toast.makeText(PinValidateScreen.this,
							"Please enter your pin number", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();

	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		// A cancelled picker or any other request code falls through silently, and the user has to
		// tap Continue again.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// Stored statically so the sign-up and details steps can read the chosen email later,
			// even from the background thread.
			UserInfo.email_address = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

			// Without a push token the verify post is not sent at all. The user must tap Continue
			// again once registration has produced a token.
			if (GcmUtilities.deviceToken.equals("")) {
				Toast.makeText(PinValidateScreen.this,
						"Waiting for device registration. Please wait",
						Toast.LENGTH_LONG).show();
			}

			else {
				try {
					// The PIN is read from the box again after the picker returns, and the empty
					// check is repeated before posting.
					String pin_number = pin_textbox.getText().toString()
							.trim();
					if (pin_number.length() > 0) {
						try {
							// Verify request body: the mobile number from the previous screen plus
							// the typed PIN as verifyCode.
							HashMap<String, String> mdata = new HashMap<String, String>();
							mdata.put("mobile_number",
									UserInfo.mobile_number);
							mdata.put("verifyCode", pin_number);
							Asynctask_Executer thread = new Asynctask_Executer(
									mdata,
									AsynctaskEnum.VerifyMobileNumber);
							// The URL becomes params[0] of doInBackground; the VerifyMobileNumber
							// mode sends the map unchanged.
							Utilities.startMyTask(thread, ServerAPI.URL
									+ "user/verifyMobile");

						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(PinValidateScreen.this,
								"Please enter your pin number",
								Toast.LENGTH_SHORT).show();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to RegistrationScreen and closes this screen, so the PIN step is left
		// rather than stacked.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent mov = new Intent(PinValidateScreen.this,
					RegistrationScreen.class);
			startActivity(mov);
			this.finish();

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Selects both what doInBackground adds to the post body and how onPostExecute parses the
	 * reply and which step runs next.
	 */
	public enum AsynctaskEnum {
		VerifyMobileNumber, UserSIGNUP, UserDetails
	}

	/**
	 * One instance per request. The inner class lets it reach the activity's dialog, accounts,
	 * profilePictureUrl and navigation methods.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * The caller's map is posted as-is except in UserSIGNUP mode, where doInBackground adds
		 * device fields into this same map.
		 */
		private HashMap<String, String> mData = null;// post data
		/**
		 * Stays null when the post throws; onPostExecute then fails to build a JSONObject, the
		 * exception is only logged, and the chain stops with the dialog dismissed.
		 */
		private String res;
		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData,
				AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		/**
		 * before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {

			// Showing progress dialog before sending http request
			dialog = ProgressDialog.show(PinValidateScreen.this, "",
					"Verifying..");

			super.onPreExecute();
		}

		/**
		 * posts the data to the url given as first parameter
		 * */

		@Override
		protected String doInBackground(String... params) {

			// Only sign-up posts are enriched; verify and details posts send exactly the keys
			// their caller put in.
			if (asynctaskEnum.equals(AsynctaskEnum.UserSIGNUP)) {
				try {
					String email_address = UserInfo.email_address != null ? UserInfo.email_address : Utilities
							.getDevicePrimaryEmail_ID(accounts);
					// The email picked earlier in onActivityResult is kept; the device's primary
					// email stands in only when none was picked.
					UserInfo.email_address = email_address;

					// If getOSversion returns "4.4", the value sent is "android (4.4)".
					String OS = "android (" + Utilities.getOSversion() + ")";
					String device = "android";
					String model = Utilities.getDeviceModelname(); // Device model
					String latitude = GpsUtilities.Latitude; // GPS
					String longitude = GpsUtilities.Longitude;
					String signup_type = "app";
					String deviceToken = GcmUtilities.deviceToken;

					// Logs only whether a token exists, never the token itself.
					Log.i("---- SignUp Do-in Background ----",
							deviceToken == null ? "no token" : "token present");

					// put replaces existing keys. For an existing user's re-post, the values
					// copied from preferences for profile_pic, mobile_number and email_address are
					// overwritten here with the field and UserInfo values.
					mData.put("profile_pic", profilePictureUrl);
					mData.put("mobile_number", UserInfo.mobile_number);
					mData.put("email_address", email_address);
					mData.put("OS", OS);
					mData.put("device", device);
					mData.put("model", model);
					mData.put("latitude", latitude);
					mData.put("longitude", longitude);
					mData.put("signup_type", signup_type);
					mData.put("deviceToken", deviceToken);
					Log.i("---- Do-in Background Device token ----",
							deviceToken == null ? "no token" : "token present");
					Log.i("---- Do-in Background Device info ----",
							device);
					Log.i("---- Do-in Background Device OS ----", OS);
					Log.i("---- Do-in Background Device Model ----",
							model);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// params[0] is the endpoint URL; the network call runs here, off the UI thread.
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {

			// Dismissed before any branch so the next task's onPreExecute can show its own dialog.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (asynctaskEnum) {

			case VerifyMobileNumber:
				try {
					// Expects a reply shaped as {"Response":{"status":...}}; a missing key throws
					// JSONException, which is only logged.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("Response");
						String status = subjsonObj.getString("status");
						// Only the exact string "success" continues; any other status is treated
						// as a wrong PIN.
						if (status.equals("success")) {

							// Existing users fetch their stored profile first, while new users
							// must be created first to obtain a userID.
							if (!UserInfo.isNewUser) {
								Log.i("--- Updating user! User Id is ---",
										UserInfo.User_ID);

								HashMap<String, String> mdata = new HashMap<String, String>();
								mdata.put("userID", UserInfo.User_ID);

								Asynctask_Executer thread = new Asynctask_Executer(
										mdata, AsynctaskEnum.UserDetails);

								Utilities.startMyTask(thread, ServerAPI.URL
										+ "user/userDetails");

							} else {

								Log.i("--- Registring user! Mobile Number is ---",
										UserInfo.mobile_number);

								HashMap<String, String> mdata = new HashMap<String, String>();
								mdata.put("mobile_number",
										UserInfo.mobile_number);

								Asynctask_Executer thread = new Asynctask_Executer(
										mdata, AsynctaskEnum.UserSIGNUP);

								Utilities.startMyTask(thread, ServerAPI.URL
										+ "user/userSignUp");
							}

						} else {
							Toast.makeText(
									PinValidateScreen.this,
									"Please check your pin!",
									Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// Reached both for a new user's first sign-up and for an existing user's device
			// re-post started from the details step.
			case UserSIGNUP:
				try {
					// JSON string to JSON Object convert
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("Response");
						String UserID = subjsonObj.getString("userID");

						// An empty userID shows an error, and break leaves the switch case without
						// saving or navigating.
						if (!UserID.equals("")) {
						} else {
							Toast.makeText(PinValidateScreen.this,
									"Getting Error!\nplease try Again!",
									Toast.LENGTH_SHORT).show();
							break;
						}

						// For an existing user this reply ends the chain, because the details were
						// already saved before this post, so the screen goes home.
						if (!UserInfo.isNewUser) {
							Intent i = new Intent(PinValidateScreen.this,
									AlertHomeActivity.class);
							startActivity(i);

							finish();
						} else {
							// Save mobile number and userID
							SharedPreferenceInfo.saveUserID(UserID, PinValidateScreen.this);
							SharedPreferenceInfo.saveMobile_Number(UserInfo.mobile_number, PinValidateScreen.this);
							UserInfo.User_ID = UserID;

							// Getting User Details
							HashMap<String, String> mdata = new HashMap<String, String>();
							mdata.put("userID", UserInfo.User_ID); // <-- Global
																				// UserID

							Asynctask_Executer thread = new Asynctask_Executer(
									mdata, AsynctaskEnum.UserDetails);

							Utilities.startMyTask(thread, ServerAPI.URL
									+ "user/userDetails");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// Expects Response.user as an array and uses only its first element; an empty array
			// throws JSONException and nothing is saved.
			case UserDetails:
				try {
					JSONObject jsonObj = new JSONObject(result);

					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("Response");
						// Getting JSON Array node
						JSONArray jsonarray = subjsonObj.getJSONArray("user");
						// From here jsonObj is the user record, which every field read below uses.
						jsonObj = jsonarray.getJSONObject(0);

						// Save user info to shared preferences
						SharedPreferences sharedpreferences = PinValidateScreen.this
								.getSharedPreferences(
										"USER_INFO",
										Context.MODE_PRIVATE);

						SharedPreferences.Editor editor = sharedpreferences.edit();

						// Each field has its own try, so one missing key stores "" for that field
						// and the remaining fields are still written.
						try {
							editor.putString("first_name",
									jsonObj.getString("first_name"));
						} catch (JSONException e) {
							editor.putString("first_name",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("first_name",
									"");
						}

						try {
							editor.putString("last_name",
									jsonObj.getString("last_name"));
						} catch (JSONException e) {
							editor.putString("last_name", "");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("last_name", "");
						}

						// The email comes from the picked account or the device fallback, not from
						// the server record.
						try {
							editor.putString(
									"email_address",
									UserInfo.email_address);
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"email_address", "");
						}

						try {
							editor.putString(
									"mobile_number",
									jsonObj.getString("mobile_number"));
						} catch (JSONException e) {
							editor.putString("mobile_number",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("mobile_number",
									"");
						}

						try {
							editor.putString("gender",
									jsonObj.getString("gender"));
						} catch (JSONException e) {
							editor.putString("gender", "");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("gender", "");
						}

						try {
							editor.putString("age",
									jsonObj.getString("age"));
						} catch (JSONException e) {
							editor.putString("age", "");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("age", "");
						}

						try {
							editor.putString("profile_pic",
									jsonObj.getString("profile_pic"));
						} catch (JSONException e) {
							editor.putString("profile_pic",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString("profile_pic",
									"");
						}

						try {
							editor.putString(
									"crowd_source_alert_in",
									jsonObj.getString("crowd_source_alert_in"));
						} catch (JSONException e) {
							editor.putString(
									"crowd_source_alert_in",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"crowd_source_alert_in",
									"");
						}

						try {
							editor.putString(
									"crowd_source_alert_out",
									jsonObj.getString("crowd_source_alert_out"));
						} catch (JSONException e) {
							editor.putString(
									"crowd_source_alert_out",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"crowd_source_alert_out",
									"");
						}

						try {
							editor.putString(
									"crowd_source_proximity_area",
									jsonObj.getString("crowd_source_proximity_area"));
						} catch (JSONException e) {
							editor.putString(
									"crowd_source_proximity_area",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"crowd_source_proximity_area",
									"");
						}

						try {
							editor.putString(
									"crowd_source_proximity_mile",
									jsonObj.getString("crowd_source_proximity_mile"));
						} catch (JSONException e) {
							editor.putString(
									"crowd_source_proximity_mile",
									"");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"crowd_source_proximity_mile",
									"");
						}

						try {
							editor.putString(
									"crowd_sourced_alert",
									jsonObj.getString("crowd_sourced_alert"));
						} catch (JSONException e) {
							editor.putString(
									"crowd_sourced_alert", "");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"crowd_sourced_alert", "");
						}

						try {
							editor.putString(
									"subscriber_alert",
									jsonObj.getString("subscriber_alert"));
						} catch (JSONException e) {
							editor.putString(
									"subscriber_alert", "");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"subscriber_alert", "");
						}
						// The notification tone setting is reset to "1" on each pass through this
						// step.
						try {
							editor.putString(
									"notification_tone_status",
									"1");
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							editor.putString(
									"notification_tone_status",
									"1");
						}

						// Only the mile key matching the area receives the server value, and the
						// other two are set to "0". For example, area "suburban" with mile "5"
						// gives suburban_mile "5", city_mile "0" and rural_mile "0". An area
						// outside these three writes none of them. If the area key is missing, the
						// JSONException escapes to the outer catch, so commit is skipped and
						// nothing is saved.
						if (jsonObj.getString("crowd_source_proximity_area")
								.equals("city")) {
							try {
								editor.putString("city_mile",
										jsonObj.getString("crowd_source_proximity_mile"));
								editor.putString(
										"suburban_mile", "0");
								editor.putString("rural_mile",
										"0");
							} catch (Exception e) {
								editor.putString("city_mile",
										"");
							}
						} else if (jsonObj
								.getString("crowd_source_proximity_area")
								.equals("suburban")) {
							try {
								editor.putString(
										"suburban_mile",
										jsonObj.getString("crowd_source_proximity_mile"));
								editor.putString("city_mile",
										"0");
								editor.putString("rural_mile",
										"0");
							} catch (Exception e) {
								editor.putString(
										"suburban_mile", "");
							}
						} else if (jsonObj
								.getString("crowd_source_proximity_area")
								.equals("rural")) {
							try {
								editor.putString("rural_mile",
										jsonObj.getString("crowd_source_proximity_mile"));
								editor.putString(
										"suburban_mile", "0");
								editor.putString("city_mile",
										"0");
							} catch (Exception e) {
								editor.putString("rural_mile",
										"");
							}
						}

						// commit writes synchronously, so the values are stored before they are
						// read back from the same file below.
						editor.commit();
						// Existing users re-send their stored profile plus current device info to
						// the sign-up endpoint. New users have just signed up and go on to the
						// tutorial.
						if (!UserInfo.isNewUser) {

							// Update Device/
							// Send registration data to server
							try {
								HashMap<String, String> mdata = new HashMap<String, String>();

								// Getting User Info
								SharedPreferences sharedpreferences1 = PinValidateScreen.this
										.getSharedPreferences(
												"USER_INFO",
												Context.MODE_PRIVATE);

								// Every key was written just above, so each contains check passes;
								// a field that was missing from the server record is sent as "".
								if (sharedpreferences1
										.contains("first_name"))
									mdata.put("first_name",
											sharedpreferences1.getString(
													"first_name",
													""));
								if (sharedpreferences1
										.contains("last_name"))
									mdata.put("last_name",
											sharedpreferences1.getString(
													"last_name",
													""));
								if (sharedpreferences1
										.contains("email_address"))
									mdata.put("email_address",
											sharedpreferences1.getString(
													"email_address",
													""));
								if (sharedpreferences1
										.contains("mobile_number"))
									mdata.put("mobile_number",
											sharedpreferences1.getString(
													"mobile_number",
													""));
								if (sharedpreferences1
										.contains("gender"))
									mdata.put("gender",
											sharedpreferences1.getString(
													"gender",
													""));
								if (sharedpreferences1
										.contains("age"))
									mdata.put("age",
											sharedpreferences1.getString(
													"age", ""));
								// Updating the field, and not only the map, matters because the
								// sign-up task's doInBackground re-puts profile_pic from this
								// field.
								if (sharedpreferences1
										.contains("profile_pic")) {
									profilePictureUrl = sharedpreferences1
											.getString(
													"profile_pic",
													"");
									mdata.put("profile_pic", profilePictureUrl);
								}

								if (sharedpreferences1
										.contains("crowd_source_alert_in"))
									mdata.put("crowd_source_alert_in",
											sharedpreferences1
													.getString(
															"crowd_source_alert_in",
															""));

								if (sharedpreferences1
										.contains("crowd_source_alert_out"))
									mdata.put("crowd_source_alert_out",
											sharedpreferences1
													.getString(
															"crowd_source_alert_out",
															""));
								if (sharedpreferences1
										.contains("crowd_source_proximity_area"))
									mdata.put("crowd_source_proximity_area",
											sharedpreferences1
													.getString(
															"crowd_source_proximity_area",
															""));
								if (sharedpreferences1
										.contains("crowd_source_proximity_mile"))
									mdata.put("crowd_source_proximity_mile",
											sharedpreferences1
													.getString(
															"crowd_source_proximity_mile",
															""));

								Log.i("---- Getting Device ----", "true");
								// Get Device Information
								String OS = "android ("
										+ Utilities.getOSversion() + ")";
								String device = "android";
								String model = Utilities
										.getDeviceModelname(); // Device
																				// Model
								String latitude = GpsUtilities.Latitude; // GPS latitude
								String longitude = GpsUtilities.Longitude; // GPS longitude
								String signup_type = "app";
								String deviceToken = GcmUtilities.deviceToken;

								// These keys are set again in doInBackground for UserSIGNUP mode,
								// which recomputes the same values.
								mdata.put("latitude", latitude);
								mdata.put("longitude", longitude);
								mdata.put("deviceToken", deviceToken);
								mdata.put("signup_type", signup_type);
								mdata.put("device", device);
								mdata.put("OS", OS);
								mdata.put("model", model);

								Log.i("---- Updating Device ----", "true");
								Log.i("---- Device token ----",
										deviceToken == null ? "no token" : "token present");
								Log.i("---- Device info ----", device);
								Log.i("---- Device OS ----", OS);
								Log.i("---- Device Model ----", model);

								Asynctask_Executer thread = new Asynctask_Executer(
										mdata, AsynctaskEnum.UserSIGNUP);

								// The reply is handled by the UserSIGNUP case, which sends an
								// existing user to AlertHomeActivity.
								Utilities.startMyTask(thread, ServerAPI.URL
										+ "user/userSignUp");
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								editor.putString("email_address",
										"");
							}

						} else {
							// End of the new-user chain: verify, then sign-up, then details, then
							// the tutorial slider.
							Intent i = new Intent(PinValidateScreen.this,
									MainSlider.class);
							startActivity(i);
							finish();

							// Called after finish so the transition to the slider uses the
							// animations defined on UserInfo.
							overridePendingTransition(UserInfo.IN_ANIMATION,
									UserInfo.OUT_ANIMATION);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.onPostExecute(result);

		}
	}

}
