package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's first and last name, opened from UserDisplay's edit button. Save posts the names
 * to the server and, once updated, stores them in "USER_INFO" and returns to UserDisplay.
 */
public class UserDetailsActivity extends Activity {

	EditText firstName, lastName;
	Button saveBtn;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute.
	 */
	public ProgressDialog dialog;

	/**
	 * Also used by the tutorial's name page (Screen12), which sends the same update.
	 */
	public enum AsynctaskEnum {
		UserDetailUpdate
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		AppsFlyerLib.sendTracking(this);

		firstName = (EditText) findViewById(R.id.user_details_first_name);
		lastName = (EditText) findViewById(R.id.user_details_last_name);
		saveBtn = (Button) findViewById(R.id.user_details_save_btn);

		SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		if (sharedpreferences.contains("first_name")) {
			firstName.setText(sharedpreferences.getString("first_name", ""));
		}
		if (sharedpreferences.contains("last_name")) {
			lastName.setText(sharedpreferences.getString("last_name", ""));
		}

		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both names must be non-blank after trimming; the trimmed values are what is sent
				// and later stored.
				if (firstName.getText().toString().trim().length() > 0
						&& lastName.getText().toString().trim().length() > 0) {
					HashMap<String, String> mdata = new HashMap<String, String>();
					mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
					mdata.put("first_name", firstName.getText().toString().trim());
					mdata.put("last_name", lastName.getText().toString().trim());

					Asynctask_Executer thread = new Asynctask_Executer(mdata,
							AsynctaskEnum.UserDetailUpdate);
					// Runs on the thread pool with the URL as params[0].
					Utilities.startMyTask(thread, ServerAPI.URL + "user/updateUserSettings");
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter your first name and last name",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the name update to the URL passed as params[0].
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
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
			// Runs on the UI thread before the post, so the dialog is up while the request is in
			// flight.
			dialog = ProgressDialog.show(UserDetailsActivity.this, "", "Updating your profile..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// res stays null when the post throws, and onPostExecute then handles a null
				// result.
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
			// Dismissed whatever the outcome, before the reply is examined.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (asynctaskEnum) {
			case UserDetailUpdate:
				JSONObject jsonObj = null;
				try {
					// A null result fails here and ends in the last catch, which shows the
					// connection message.
					jsonObj = new JSONObject(result);
					// Only this exact text counts as success. Any other value closes the dialog
					// and leaves the screen open, with nothing shown.
					if (jsonObj.getJSONObject("Response").getString("settings")
							.equals("Updated successfully")) {
						SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", MODE_PRIVATE);
						Editor editor = sharedpreferences.edit();
						// The saved names are the trimmed ones from mData, identical to what the
						// server received.
						editor.putString("first_name", mData.get("first_name"));
						editor.putString("last_name", mData.get("last_name"));
						editor.commit();
						Toast.makeText(getApplicationContext(),
								"Profile updated successfully",
								Toast.LENGTH_SHORT).show();

						Intent mov = new Intent(UserDetailsActivity.this, UserDisplay.class);
						startActivity(mov);
						// Finished so Back from UserDisplay does not come back here.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						// A reply without Response.settings may carry the reason in error.description.
						String getResponse = jsonObj.getJSONObject("error").getString("description");
						Toast.makeText(getApplicationContext(), getResponse, Toast.LENGTH_SHORT).show();
					} catch (JSONException ee) {
						ee.printStackTrace();
					} catch (NullPointerException ee) {
						ee.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Also reached by the null result of a failed post.
					Toast.makeText(getApplicationContext(),
							"Error while updating. Please check your connection",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to UserDisplay, which finished when it opened this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(UserDetailsActivity.this, UserDisplay.class);
			startActivity(mov);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
