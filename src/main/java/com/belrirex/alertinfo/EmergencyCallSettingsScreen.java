/*
 * Shows the saved living country and the organisation id, and lets the user go to the emergency
 * number display or home. Both values come from the "USER_INFO" preferences. The org id field is
 * disabled and its row hidden, and a stored "org_id" replaces the placeholder set before it. An
 * inner AsyncTask, steered by an enum, posts form data with HttpUtilites. On an "Updated
 * successfully" JSON reply it saves the trimmed org id text back to the same preferences. Its
 * progress dialog lives in an activity field.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.UserInfo;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyCallSettingsScreen extends Activity
{
	TableRow countryPicker;
	TextView number;
	ImageView home;
	SharedPreferences sharedpreferences;
	private String[] mCountries;
	private ProgressDialog dialog;
	EditText orgID;
	TableRow orgRow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.emergency_call_setting_screen);
		
		AppsFlyerLib.sendTracking(this);

		orgRow = (TableRow) findViewById(R.id.wew);
		// GONE, so the org id row takes no space.
		orgRow.setVisibility(View.GONE);
		countryPicker = (TableRow) findViewById(R.id.emergency_screen_country_picker);
		home = (ImageView) findViewById(R.id.emergency_screen_home_button);
		number = (TextView) findViewById(R.id.emergency_screen_number_txt);
		orgID = (EditText) findViewById(R.id.emergency_screen_org_id_inp);

		mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		Arrays.sort(mCountries);

		sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		if (sharedpreferences.contains("user_living_country"))
		{
			number.setText(sharedpreferences.getString("user_living_country", ""));
		}
		// Because the field is disabled, its text comes only from the placeholder below or from
		// the "org_id" read at the end of onCreate.
		orgID.setEnabled(false);
		orgID.setText("Select Alert Subcription");
		// overridePendingTransition has to follow startActivity and finish to affect this
		// transition.
		home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mov = new Intent(EmergencyCallSettingsScreen.this, AlertHomeActivity.class);
				startActivity(mov);
				finish();
				if (UserInfo.NavigateAnimationState)
				{
					EmergencyCallSettingsScreen.this.overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
							UserInfo.OUT_ANIMATION_FROM_BOTTOM);
				}
			}
		});
		// The display screen's back key reopens a fresh instance of this screen.
		countryPicker.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mov = new Intent(EmergencyCallSettingsScreen.this, EmergencyCallNumberDisplay.class);

				startActivity(mov);
				finish();
			}
		});

		// No editor action is handled here
		orgID.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// The mask keeps only the action bits. Every action reaches default and returns
				// false, leaving the editor's own handling in place.
				switch (actionId & EditorInfo.IME_MASK_ACTION)
				{
					default:
						return false;
				}
			}
		});

		// This local shadows the field but reads the same "USER_INFO" file.
		SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		if (sharedpreferences.contains("org_id"))
		{
			orgID.setText(sharedpreferences.getString("org_id", ""));
		}

	}

	public enum AsynctaskEnum
	{
		/**
		 * Chooses which branch each AsyncTask phase runs; only SendEmergencyNumber does any work.
		 */
		GettingEmergencyNumber, SendEmergencyNumber
	};

	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread. mData is the form body sent to the URL given as the first execute argument.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String>
	{
		private HashMap<String, String> mData;
		private AsynctaskEnum asynctaskEnum;
		private String res;

		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum)
		{
			mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			switch (this.asynctaskEnum)
			{
				case GettingEmergencyNumber:

					break;
				case SendEmergencyNumber:
					// The dialog is kept in the activity field so that onPostExecute can dismiss
					// it.
					dialog = ProgressDialog.show(EmergencyCallSettingsScreen.this, "", "Sending..");

					break;
				default:
					break;
			}

		}

		@Override
		protected String doInBackground(String... params)
		{
			switch (this.asynctaskEnum)
			{
				case GettingEmergencyNumber:

					break;
				case SendEmergencyNumber:
					try
					{
						// Any exception here is printed and swallowed, leaving res unset, so
						// doInBackground returns null or an earlier value.
						res = HttpUtilites.executehttpPost(params[0], mData);
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					break;
				default:
					break;
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (dialog.isShowing())
			{
				dialog.dismiss();
			}

			switch (this.asynctaskEnum)
			{
				case GettingEmergencyNumber:

					break;
				case SendEmergencyNumber:
					try
					{
						JSONObject jsonObj;
						// A reply without the Response object or the settings string throws
						// JSONException. That exception is only printed and no toast is shown.
						jsonObj = new JSONObject(result);

						if (jsonObj != null)
						{
							JSONObject statusObject = jsonObj.getJSONObject("Response");
							String isUpdated = statusObject.getString("settings");

							// Example: {"Response":{"settings":"Updated successfully"}} saves the
							// org id and shows a toast. Any other settings value changes nothing
							// and shows nothing.
							if (isUpdated.equals("Updated successfully"))
							{

								SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedpreferences.edit();
								editor.putString("org_id", orgID.getText().toString().trim());
								// commit writes synchronously, so the saved id is on disk before
								// the toast appears.
								editor.commit();
								Toast.makeText(getApplicationContext(), "Successfully Added!", Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection",
								Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leads to the same home screen as the home button, but with the backward animation
		// pair instead of the from-bottom pair.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mov = new Intent(this, AlertHomeActivity.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState)
			{
				this.overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
