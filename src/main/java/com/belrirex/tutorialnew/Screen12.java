/*
 * A tutorial page where the user enters a first and last name, prefilled from the "USER_INFO"
 * preferences. The host's from value decides whether the fields can be edited and whether the
 * invite button is shown. For an existing user the button opens FriendsandFamily. For a new user
 * it calls next, which saves the names to preferences and posts them through Asynctask_Executer;
 * that task opens FriendsandFamily once the server confirms the update. An upward swipe on the
 * image calls close, which saves the names for a new user or opens AlertHomeActivity for an
 * existing one.
 */
package com.belrirex.tutorialnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrirex.alertinfo.AlertHomeActivity;
import com.belrirex.alertinfo.FriendsandFamily;
import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.UserDetailsActivity;
import com.belrirex.alertinfo.Utilities;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen12 extends Fragment {
	private Button button_invite;
	/**
	 * Set by the cast in onAttach; this page reads the host's from, viewPager and showexit, so
	 * attaching it to any other activity type throws ClassCastException there.
	 */
	private MainSlider activity;
	private ImageView screen1;
	private EditText firstname;
	private EditText lastname;
	/**
	 * Shared with Asynctask_Executer: shown in its onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	public ProgressDialog dialog;
	private Typeface typeFace;
	TextView lable1, lable2;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainSlider) activity;

	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.slider12, container, false);
         
        // The font is read from the app's assets each time the view is built and then applied to
        // both labels.
        typeFace=Typeface.createFromAsset(activity.getAssets(),"arlrdbd.TTF");
      	
      	lable1=(TextView) v.findViewById(R.id.tuto12_font_1);
      	lable1.setTypeface(typeFace);
      	
      	lable2=(TextView) v.findViewById(R.id.tuto12_font_2);
      	lable2.setTypeface(typeFace);
      	
	   
    	firstname=(EditText) v.findViewById(R.id.firstname);
    	lastname=(EditText) v.findViewById(R.id.lastname);
    	button_invite=(Button) v.findViewById(R.id.button_invite);
    	
    	firstname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	lastname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	
    	//if user came from FriendsandFamily,AlertHomeActivity,user updating his first name and last name
    	if(activity.from.equalsIgnoreCase("FriendsandFamily") || activity.from.equalsIgnoreCase("AlertHomeActivity") || activity.from.equalsIgnoreCase("PushNotification")){
    	// The three routes are matched ignoring case; any other value of from leaves both fields
    	// editable.
    	firstname.setEnabled(false);
    	lastname.setEnabled(false);
    	} else {
        	   firstname.setEnabled(true);
        	   lastname.setEnabled(true);	
    	   }
    	
    	//if user came from FriendAndFamily or AlertHomeActivity,Push notification
    	if(activity.from.equalsIgnoreCase("FriendsandFamily") || activity.from.equalsIgnoreCase("AlertHomeActivity") || activity.from.equalsIgnoreCase("PushNotification")){
    	// INVISIBLE hides the button but keeps its layout space; no click listener is attached in
    	// this branch.
    	button_invite.setVisibility(View.INVISIBLE);
    	
    	} else {
    	button_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// UserInfo.isNewUser is a static flag read at click time, so it can differ from
				// its value when the view was built.
				if(!UserInfo.isNewUser){
	        		Intent mov = new Intent(activity,
	    					FriendsandFamily.class);
	    			startActivity(mov);
	    			activity.finish();
	        	} else {
	        		next();
	        	}
			}
		});
    	}

    	screen1=(ImageView) v.findViewById(R.id.screen1);
    	// These are the same keys that close, pervious and next write, so names typed earlier
    	// reappear whenever the page's view is rebuilt.
    	SharedPreferences sharedpreferences = activity.getSharedPreferences("USER_INFO",Context.MODE_PRIVATE);
		if(sharedpreferences.contains("first_name")){
			firstname.setText(sharedpreferences.getString("first_name",""));
		}
		if(sharedpreferences.contains("last_name")){
			lastname.setText(sharedpreferences.getString("last_name",""));
		}
    	
    	// DOWN records the start Y and a threshold, MOVE keeps the latest Y, and UP compares the
    	// two; nothing happens on screen until the finger lifts.
    	screen1.setOnTouchListener(new View.OnTouchListener() {
			private float downY;
			private float moveY;
			
			int height;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result=true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downY = event.getRawY();
					moveY = downY;
					// The threshold is recomputed for each gesture; for example, an 800 px tall
					// view gives 200.
					height=v.getHeight()/4;
					
					
					break;
				}
				case MotionEvent.ACTION_UP: {
					// an upward swipe longer than a quarter of the view height closes the tutorial
					if(moveY< downY && Math.abs(downY-moveY)>height){
						Log.e("close", "close");
						// Example: down at Y 900 and last move at Y 650 gives an upward distance
						// of 250, which is over 200, so close runs. A release at Y 750 (distance
						// 150) does nothing.
						close();
						result=false;
					} 
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					
					moveY = event.getRawY();
					
					break;
				}
				default:{
					// Any other action, such as a cancel, returns false, so the view does not
					// consume it.
					result= false;
				}
				}
				
				return result;
			}
		});
        
        
        return v;
	}

	
	
	/**
	 * The two checks are complementary: a new user only has the names persisted and stays on the
	 * page, while an existing user is sent to AlertHomeActivity and the host is finished.
	 */
	protected void close() {
		if(UserInfo.isNewUser){
			SharedPreferences sharedpreferences = activity.getSharedPreferences("USER_INFO",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();

			// If the text is null, an empty string is stored instead.
			try {
				editor.putString("first_name", (firstname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("first_name", "");
			}
			try {
				editor.putString("last_name", (lastname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("last_name", "");
			}
			
			// commit writes synchronously, so the saved names are on disk before the method
			// returns.
			editor.commit();
		}
		
		if(!UserInfo.isNewUser) {
			Intent mov = new Intent(activity,AlertHomeActivity.class);
			startActivity(mov);
			activity.finish();
		}
		
	}
	
	
	/**
	 * Saves the names the same way as close for a new user, then re-enables paging on the host's
	 * view pager for every user.
	 */
	protected void pervious() {
		if(UserInfo.isNewUser){
			SharedPreferences sharedpreferences = activity.getSharedPreferences("USER_INFO",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			try {
				editor.putString("first_name", (firstname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("first_name", "");
			}
			try {
				editor.putString("last_name", (lastname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("last_name", "");
			}
			
			editor.commit();
		}
		activity.viewPager.setPagingEnabled(true);
	}
	
	/**
	 * Acts only for a new user. Both names must be non-empty before trimming, so a name made only
	 * of spaces passes this check but is sent to the server as an empty string.
	 */
	public void next() {
		
	if(UserInfo.isNewUser){
		if (firstname.getText().toString().length() > 0
		&& lastname.getText().toString().length() > 0) {
			// Preferences keep the untrimmed text; only the request body below trims it.
			SharedPreferences sharedpreferences = activity.getSharedPreferences("USER_INFO",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();

			try {
				editor.putString("first_name", (firstname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("first_name", "");
			}
			try {
				editor.putString("last_name", (lastname.getText().toString()));
			} catch (NullPointerException e) {
				editor.putString("last_name", "");
			}
			
			editor.commit();
		
		
		
		 // The request body holds the stored user ID plus the trimmed names.
		 HashMap<String, String> mdata = new HashMap<String, String>();
    	mdata.put("userID", SharedPreferenceInfo.getUserID(activity));
		mdata.put("first_name", firstname.getText().toString().trim());
		mdata.put("last_name", lastname.getText().toString().trim());
		

    	Asynctask_Executer thread = new Asynctask_Executer(mdata,
    			UserDetailsActivity.AsynctaskEnum.UserDetailUpdate);
    	
    	// The full URL reaches doInBackground as params[0].
    	Utilities.startMyTask(thread, ServerAPI.URL + "user/updateUserSettings");
		 
		} else {
			// Shown through the host activity; nothing is saved or sent in this case.
			activity.showexit(activity,"Alert360", "Please enter your first name and last name", true,"OK");
		}
		}
	}
	
		/**
		 * Being an inner class, it uses the fragment's dialog and activity. onPreExecute runs on
		 * the UI thread, doInBackground does the POST off it, and onPostExecute parses the reply
		 * back on the UI thread.
		 */
		class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the POST throws or the enum is not UserDetailUpdate; that null is then
		 * passed to onPostExecute.
		 */
		private String res;
		private UserDetailsActivity.AsynctaskEnum asynctaskEnum;
		private HashMap<String, String> mData;

		public Asynctask_Executer(HashMap<String, String> myData,
				UserDetailsActivity.AsynctaskEnum asynctaskEnum) {
			mData = myData;
			this.asynctaskEnum = asynctaskEnum;

		}

	

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity ,"","Updating your profile..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Only UserDetailUpdate makes a request; any other value returns res unchanged.
			if (asynctaskEnum.equals(UserDetailsActivity.AsynctaskEnum.UserDetailUpdate)) {
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes whatever the outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			JSONObject jsonObj = null;

			switch (asynctaskEnum) {
			
			
			case UserDetailUpdate:

				try {
					// Success needs Response.settings to equal "Updated successfully" exactly. Any
					// other value leaves the user on this page with no message.
					jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						if (jsonObj.getJSONObject("Response")
								.getString("settings")
								.equals("Updated successfully")) {
							
							 // Opens the next screen, finishes the host and applies the forward
							 // slide animations from UserInfo.
							 Intent mov = new Intent(activity,FriendsandFamily.class);
	    						
								startActivity(mov);
								activity.finish();
								activity.overridePendingTransition(UserInfo.SLIDEIN_ANIMATION_FORWARD,UserInfo.SLIDEOUT_ANIMATION_FORWARD);
                        
										
						}
					}
				} catch (JSONException e) {
					// Only when the body parsed and holds error.description is that text shown as
					// a toast; otherwise the failure is just logged.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					e.printStackTrace();
					try {
						String getResponse = jsonObj.getJSONObject("error")
								.getString("description");
						Toast.makeText(activity, getResponse,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException ee) {
						ee.printStackTrace();
					} catch (NullPointerException ee) {
						ee.printStackTrace();
					}
				} catch (RuntimeException e) {
					// Any other failure only dismisses the dialog and logs; the user stays on the
					// page with no message.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					e.printStackTrace();

				} catch (Exception e) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					e.printStackTrace();
				}
				break;
			}
			super.onPostExecute(result);
		}
	}
}
