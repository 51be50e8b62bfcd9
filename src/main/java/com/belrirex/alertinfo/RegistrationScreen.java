/*
 * Collects a phone number for sign-up and checks with the server whether that number already
 * belongs to a user. The dial code from the launching intent is shown beside a text box. The
 * continue button needs a device token and a nonzero location before it validates the typed digits
 * and opens a confirmation dialog. That dialog's OK button posts the number through the inner
 * AsyncTask, which shows a progress dialog, reads the reply, saves user state and moves to the PIN
 * screen. The phonenumber field is shared state: it is set on the continue tap and read later by
 * both dialogs and the task.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationScreen extends Activity {

	private TextView termsTxt;
	private TextView supportTxt; 
	private EditText phonenumber_textbox;
	private Button phonenumber_continue_button;
	private String phonenumber;
	private TextView countryCode;
	LinearLayout layout;

	ImageView title;
	private String[] mCountries;

	/**
	 * Displayed underlined in supportTxt through Html.fromHtml; no click handler is attached to
	 * supportTxt in this class.
	 */
	String htmlString = "www.safety-app.example/support";

	protected long MIN_TIME_BW_UPDATES_GPS = 2000;// in milliseconds
	protected float MIN_DISTANCE_CHANGE_FOR_UPDATES_GPS = 10f;// in meters

	public ProgressDialog dialog;

	AlertDialogManager alertdialog;

	boolean isGPSEnabled;
	LocationManager locationManager;
	LocationListener gpslocationListener;


	/**
	 * Static, so the dial code survives across instances of this activity; onCreate replaces it
	 * only when the intent carries extras.
	 */
	static String getISD="";
	String countryNameFormArray;
	String countryTxtCodeFromArray;
	String countryDigitsFromArray;
	String countryPhonePrefixNumberFromArray;

	String getCountryTxtCode = "", getCountryName = "",getCountryNumberCode="";
	int count=0;
	String getCountry="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		Bundle bdl=getIntent().getExtras();
		if(bdl!=null){	
			// Bundle.getString returns null when the key is absent, so a bundle without this key
			// stores null here.
			getISD=bdl.getString("COUNTRY_ISD_CODE");			
		}
		
		AppsFlyerLib.sendTracking(this);

		alertdialog = new AlertDialogManager();

		termsTxt = (TextView)findViewById(R.id.registration_tos_txt);
		supportTxt  = (TextView)findViewById(R.id.registration_support_txt);

		countryCode = (TextView)findViewById(R.id.registeractivity_country_code);
		layout = (LinearLayout)findViewById(R.id.registeractivity_phonenumber_layout);
		
		title = (ImageView)findViewById(R.id.registration_screen_title_img);

		phonenumber_textbox = (EditText)findViewById(R.id.registeractivity_phonenumber);
		phonenumber_textbox.setText("");
		phonenumber_continue_button = (Button)findViewById(R.id.registeractivity_continue_button);

		mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		// String natural order is case-sensitive, so uppercase entries sort before lowercase ones.
		Arrays.sort(mCountries);
		
		countryCode.setText(getISD);

		supportTxt.setText(Html.fromHtml("<u>"+htmlString+"</u>"));  
		
		/*------------------Terms of Service TextView Click Listener---------------------*/
		termsTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String getUrl="http://safety-app.example/terms/";
				Intent url=new Intent(Intent.ACTION_VIEW);
				url.setData(Uri.parse(getUrl));
				startActivity(url);	
			}
		});
		/*------------------EditText TextView Touch Listener---------------------*/
		phonenumber_textbox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and opens the keyboard.
				title.setVisibility(View.GONE);
				return false;
			}
		});   
		
		/*------------------LinearLayout TextView Touch Listener---------------------*/
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only acts when the title was hidden by a touch on the text box: it shows the
				// title again and closes the keyboard, and it also leaves the event unconsumed.
				if(!title.isShown()){
					title.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(phonenumber_textbox.getWindowToken(), 0);

				}
				return false;
			}
		});
		
		/*------------------Continue button Click Listener---------------------*/
		phonenumber_continue_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// An empty device token stops registration with a toast; the location and number
				// checks run only after this passes.
				if(!GcmUtilities.deviceToken.equals("")) {
					// Location is compared as text, so only the exact strings "0.0" and "" count
					// as no fix; a value such as "0" would pass.
					if(GpsUtilities.Latitude.equals("0.0") || GpsUtilities.Latitude.equals("") || GpsUtilities.Longitude.equals("0.0") || 
							GpsUtilities.Longitude.equals("")) {
						showSettingsAlert("Warning!", "Location provider failed to get your location.");
					}
					else {
						// The full number is the dial code shown in countryCode followed by the
						// typed digits, e.g. "+1" and "5550100123" give "+15550100123"; this
						// combined string is what gets sent, and the typed part is what gets validated.
						phonenumber = countryCode.getText().toString().trim() + phonenumber_textbox.getText().toString().trim();
						if(!phonenumber_textbox.getText().toString().trim().equals("")) {
						
							// only digits and spaces are allowed in the typed number
							Pattern pattern = Pattern.compile("[^0-9 ]", Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(phonenumber_textbox.getText().toString().trim());
							boolean b = matcher.find();
							if (b == true) {
								System.out.println("There is a special character in my string");
								alertdialog.showAlertDialog(RegistrationScreen.this,
										"Invalid number", "Please enter your valid mobile number \nEg:15550100123", false);
							}
							else 
							{
							// Stored before the user confirms, so it stays set even if "Start
							// Over" is chosen.
							UserInfo.mobile_number = phonenumber;
							alertDialog(phonenumber);
							}
						}
						else{
							Toast.makeText(RegistrationScreen.this, "Enter valid phone number", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					Toast.makeText(RegistrationScreen.this,
							"Sorry! cannot identify your device. Please check your location service", Toast.LENGTH_LONG).show();					
				}							
			}
		});		
	}
	
	/**
	 * The getNumber argument is only displayed; the OK button posts the phonenumber field, which
	 * holds the same value when called from the continue button.
	 */
	public void alertDialog(String getNumber) {
		AlertDialog.Builder alertadd = new AlertDialog.Builder(RegistrationScreen.this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alertadd.setCancelable(false);
		alertadd.setIcon(R.drawable.alert_warning_board);
		alertadd.setTitle("Alert-360");
		
		View view = LayoutInflater.from(RegistrationScreen.this).inflate(R.layout.custom_registration_dialog, null);
		TextView numberDisplay = (TextView)view.findViewById(R.id.custom_registration_dialog_number_txt);
		alertadd.setView(view);
		numberDisplay.setText(getNumber);
		
		alertadd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				HashMap<String, String> mdata = new HashMap<String,String>();	 
	 			mdata.put("mobile_number", phonenumber);
				// The task always takes the UserAllreadyExist branch, so onPostExecute handles the
				// reply as a user-exists check.
				Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.UserAllreadyExist);
				// The endpoint URL is what doInBackground reads as params[0].
				Utilities.startMyTask(thread, ServerAPI.URL+"user/userAlreadyExist");
			}
		});
		
		alertadd.setNegativeButton("Start Over", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only closes the dialog; the typed number stays in the text box for editing.
				dialog.cancel();				
			}
		});
		
		// The animation is set on the created dialog before it is shown.
		final AlertDialog alertDialog = alertadd.create();
	    alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
	    alertDialog.show();
	}
	

	/**
	 * Same confirm-and-check flow as alertDialog, but shows the given message as plain text
	 * instead of the custom number layout.
	 */
	public void showAlertDialogForNumberConfirm(String title,final String message){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationScreen.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(R.drawable.alert_info_blue_bubble);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				HashMap<String, String> mdata = new HashMap<String,String>();	 
				mdata.put("mobile_number", phonenumber);
				Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.UserAllreadyExist);
				Utilities.startMyTask(thread, ServerAPI.URL+"user/userAlreadyExist");
			}
		});

		alertDialogBuilder.setNegativeButton("Start Over", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	/**
	 * Function to show settings alert dialog.
	 * On pressing Settings button will lauch Settings Options
	 * */
	public void showSettingsAlert(String title, String msg){
		// Unlike the two confirmation dialogs this one stays cancelable, so a back press or
		// outside tap also dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationScreen.this);
		alertDialogBuilder.setIcon(R.drawable.alert_warning_board);
		// set title
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Opens the system location settings. On return nothing here re-reads the
				// location, so the check repeats only on the next continue tap.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);			
			}
		});

		alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
        alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// After finishing, super.onKeyDown still runs and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 *  AsyncTask enum
	 */
	public static enum AsynctaskEnum{
		/**
		 * Single constant, so onPostExecute has one real case and a default that does nothing.
		 */
		UserAllreadyExist;
	}

	/**
	 * Runs one POST off the main thread and handles the reply on the main thread.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {  

		/**
		 * Form fields for the POST, keyed by the server's parameter names, e.g. "mobile_number".
		 */
		private HashMap<String, String> mData = null;// post data
		/**
		 * Stays null if the post throws. onPostExecute then fails to parse it and falls into one
		 * of its catch branches, which shows a toast.
		 */
		private String res;
		private AsynctaskEnum asynctaskEnum;

		/**
		 * constructor
		 */
		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		/**
		 * Progress bar show
		 */
		@Override
		protected void onPreExecute() {
			// Assigned to the activity's dialog field, which onPostExecute dismisses before
			// parsing.
			dialog = ProgressDialog.show(RegistrationScreen.this, "", "Verifying..");

			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(String... params) {
            try
            {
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
        	switch (asynctaskEnum) {
        	case UserAllreadyExist:
        		if(dialog.isShowing())
        			dialog.dismiss();
        		try{
        			JSONObject jsonObj = new JSONObject(result);
        			if(jsonObj != null){
        				// Expects a reply shaped like {"Response":{"userID":"...","code":"..."}};
        				// a missing key throws JSONException and shows the "check your number"
        				// toast.
        				JSONObject subjsonObj = jsonObj.getJSONObject("Response");
        				String UserID = subjsonObj.getString("userID");
        				String code = subjsonObj.getString("code");
        				// A non-empty userID marks an existing user: the ID and number are saved
        				// to preferences and kept in UserInfo. An empty one marks a new user, and
        				// only the code is kept. Both paths open PinValidateScreen and finish this
        				// screen, so back does not return here.
        				if (!UserID.equals(""))
        				{    
        					UserInfo.isNewUser = false;
        					UserInfo.User_ID = UserID;
        					SharedPreferenceInfo.saveUserID(UserID, RegistrationScreen.this);
        					SharedPreferenceInfo.saveMobile_Number(phonenumber, RegistrationScreen.this);
        					UserInfo.Code = code;
        					Intent intent = new Intent(RegistrationScreen.this, PinValidateScreen.class);
        					startActivity(intent);
        					finish();
        				}
        				else
        				{
        					UserInfo.Code = code;
        					UserInfo.isNewUser = true;
        					Intent intent = new Intent(RegistrationScreen.this, PinValidateScreen.class);
        					startActivity(intent);
        					finish();
        				}
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        			// The return skips super.onPostExecute; the progress dialog was already
        			// dismissed above.
        			Toast.makeText(getApplicationContext(), "Sorry! please check your number", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        			Toast.makeText(getApplicationContext(), "Sorry! something went wrong. Try agin", Toast.LENGTH_SHORT).show();
        			return;
        		}  
        		break;

        	default:
        		break;
        	}
        	super.onPostExecute(result);
        }
	}	
}
