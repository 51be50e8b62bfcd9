/*
 * Drives the home screen: it works out the user's country code, sends unregistered users to
 * registration, and otherwise links the menu rows to other screens. Server work runs through
 * Asynctask_Executer as a chain. The request-count reply updates the badge and then asks for local
 * access numbers with the GPS position and country code. That reply is saved in the USER_INFO
 * preferences and followed by a settings upload of carrier, network type and build. A broadcast
 * receiver, live from onResume to onPause, raises the badge when a new request arrives, and Back
 * opens an exit dialog whose settings upload closes the activity.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.welnotix.material.RippleView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertHomeActivity extends Activity implements View.OnClickListener{

	RippleView alertNotificationSetting, alertHistory,alertTutorial,emergencyCalSetting,locationSharing,myProfile,friendsFamily;
	ImageView callBtn;
	SharedPreferences sharedpreferences;
	TextView supportTxt,receivedRequestBadge,home_support_txt1;
	String UserID;
	
	private LocationManager locationManager;
	
	//Declaration of the Listener
	private BroadcastReceiver receiver;
		
	private ProgressDialog dialog;
	/**
	 * Broadcast action the receiver listens for; onResume builds its IntentFilter from this value.
	 */
	private String NOTIFICATION = "com.belrirex.alertinfo.requestcount";
	
	/**
	 * Holds the most recent navigation thread. While it waits, further taps are ignored, so two
	 * quick taps start one screen.
	 */
	Gotonext th;
	/**
	 * Badge value that the receiver reads and increments; the animation end listener writes it
	 * back to the badge.
	 */
	int count= 0;
	
	protected Animation rotate_anim;
	String getOperator="",getNetType="",currentDateandTime="";
	
	/**
	 * Set when the user confirms exit. The SendNetworkDetail result then calls finish() once,
	 * whatever the reply, and clears the flag.
	 */
	boolean closingApp= false;
	
	/**
	 * Entries of the country_formatt array, each split on '|' into a name and a code.
	 */
	private String[] mCountries;
	String getCountryOfUserLiving, parseCountryCode; 
	
	String htmlString="www.safety-app.example/support";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_home);
		
		callBtn= (ImageView) findViewById(R.id.home_call_btn);
		
		supportTxt= (TextView) findViewById(R.id.home_support_txt);
		home_support_txt1= (TextView) findViewById(R.id.home_support_txt1);
		
		receivedRequestBadge= (TextView) findViewById(R.id.home_received_request_badge);
		receivedRequestBadge.setVisibility(View.INVISIBLE);
		
		alertNotificationSetting= (RippleView)findViewById(R.id.home_alert_notification_setting);
		alertHistory= (RippleView) findViewById(R.id.home_history);
		alertTutorial= (RippleView) findViewById(R.id.home_tutorial);
		myProfile= (RippleView) findViewById(R.id.home_row_my_profile);
		friendsFamily= (RippleView) findViewById(R.id.home_row_friends_n_family);
		emergencyCalSetting= (RippleView) findViewById(R.id.home_emergency_cal_setting);
		locationSharing = (RippleView) findViewById(R.id.home_location_sharing);
		
		home_support_txt1.setOnClickListener(this);
		
		alertNotificationSetting.setOnClickListener(this);
		alertHistory.setOnClickListener(this);
		alertTutorial.setOnClickListener(this);
		myProfile.setOnClickListener(this);
		friendsFamily.setOnClickListener(this);
		emergencyCalSetting.setOnClickListener(this);
		locationSharing.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		
		
		supportTxt.setText(Html.fromHtml("<u>" + htmlString + "</u>"));
		
		mCountries= getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		// Sorting orders entries by their full text, which begins with the name. The lookup below
		// still scans every entry.
		Arrays.sort(mCountries);
		
		SharedPreferences prefs = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		// A stored code is used as it is. An empty value or the literal text "null" counts as
		// missing and starts the name lookup below.
		parseCountryCode = prefs.getString("user_living_country_code",""); 
		
		
		try 
		{
		    // checking country code
		    if(parseCountryCode==null || parseCountryCode.equals("null") || parseCountryCode.equals(""))
            {
		    	if(prefs.contains("user_living_country"))
		    	{
		    		getCountryOfUserLiving= prefs.getString("user_living_country", "");		    		
		    		try
		    		{
		    			// Each entry is expected as "Name|Code". The name match ignores case and
		    			// the loop never breaks, so a later match overwrites an earlier one. An
		    			// entry without '|' throws ArrayIndexOutOfBoundsException at splits[1];
		    			// that is caught for the single entry, so the scan goes on.
		    			for(int i=0;i<mCountries.length;i++)
			    		{
			    			try
			    			{
			                    String[] splits = mCountries[i].split("\\|"); 
			                    String getCountryNameFromArray= splits[0];
			                    String getcountryCodeFromArray= splits[1];
			                    
			                    try
			                    {
			                    	 if(getCountryOfUserLiving!=null && getCountryOfUserLiving.equalsIgnoreCase(getCountryNameFromArray)){
					        		    	parseCountryCode = getcountryCodeFromArray;
					        		    }
			                    }
			                    catch(Exception e)
			                    {e.printStackTrace();}
			            		    
			    			}
			    			catch (ArrayIndexOutOfBoundsException e) {
			    				e.printStackTrace();
			    			} 
			    			catch (Exception e) {
			    				e.printStackTrace();
			    			}	         
			    			
			    		}
		    		}
		    		catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}		
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}            
		   	
		// Falls back to the device locale's country when neither the stored code nor the lookup
		// gave a value; this can still be empty when the locale names no country.
		if(parseCountryCode==null || parseCountryCode.equals("null") || parseCountryCode.equals(""))
        {   
		   parseCountryCode = getApplication().getResources().getConfiguration().locale.getCountry(); 		     
		}
		
		
		UserID = SharedPreferenceInfo.getUserID(AlertHomeActivity.this);
		
		// getUserID must not return null, or this throws before the registration redirect.
		// onCreate returns after finish(), so an unregistered device sends no request.
		if(UserID.equals("Unknown") || UserID.equals("null") || UserID.equals(""))
		{
		    Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
		   		   
		   Intent i=new Intent(AlertHomeActivity.this,RegistrationScreen.class);
		   startActivity(i);		   
		   finish();
		   return;
		} 
		
		try
		{
		    //get current date and time
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy,hh:mm:ss a");
		    currentDateandTime = sdf.format(new Date());
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		} 
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
       
       
		try
		{
			// The result is expected as "operator|type". Without a '|', Split[1] throws after
			// Split[0] was stored, so getOperator holds the whole string and getNetType stays
			// empty. Both fields are later sent in settings uploads.
			String getNetworkDetail= Utilities.getNetworkType(AlertHomeActivity.this);
			
			 String[] Split = getNetworkDetail.split("\\|");	
			getOperator= Split[0];
			getNetType= Split[1];
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			
		} 
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
       
		try
		{       
             // First link of the request chain: its onPostExecute updates the badge and starts the
             // GetCANDetail request, whose onPostExecute then starts the SendNetworkDetail upload.
             HashMap<String, String> mdataa = new HashMap<String, String>();
            mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
            mdataa.put("count", "1");
            
            Asynctask_Executer threadd= new Asynctask_Executer(mdataa,AsynctaskEnum.GettingBadgeValue);
            Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber"+"/subscriberRequestList");		    
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// initialize the receiver
				receiver =  new BroadcastReceiver() {
			
				// An intent without extras is ignored, and the badge is bumped only when
				// requestReceived is "true". A missing key makes getString return null, so equals
				// throws a NullPointerException that is caught; by then the badge has already been
				// made visible.
				public void onReceive(Context context, Intent intent) {
					//Retrieve the request count extras from intent
					Bundle b = intent.getExtras();
					if (b != null) 
					{
						try {
						receivedRequestBadge.setVisibility(View.VISIBLE);
						if(b.getString("requestReceived").equals("true"))
						{
							//set value
							count= Integer.valueOf(receivedRequestBadge.getText().toString());
							count++;
							
							rotate_anim = AnimationUtils.loadAnimation(AlertHomeActivity.this, R.anim.shake);
							rotate_anim.setAnimationListener(new Animation.AnimationListener() {
				                @Override
				                public void onAnimationStart(Animation animation) {}
				                @Override
				                public void onAnimationRepeat(Animation animation) {}
				                @Override
				                public void onAnimationEnd(Animation animation) {				                	
				                	// The new value appears only when the shake animation ends, so
				                	// the digit changes after the motion.
				                	receivedRequestBadge.setText(count+"");
				                	
				                }
				            });
							receivedRequestBadge.startAnimation(rotate_anim);
						}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} 
						catch (RuntimeException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			};
		
	}

	@Override
	public void onClick(View v) 
	{
		if (th != null && th.isAlive()) return;
		switch (v.getId()) 
		{
		case R.id.home_alert_notification_setting:
					th=new Gotonext(new Intent(this,AlertNotifiSetting.class));
					th.start();	
				break;
		case R.id.home_emergency_cal_setting:
				th=new Gotonext(new Intent(this,EmergencyCallSettingsScreen.class));
				th.start();	
			break;
		case R.id.home_tutorial:
			th=new Gotonext(new Intent(this,ResourcesScreen.class));
			th.start();	
		break;
		case R.id.home_history:
			th=new Gotonext(new Intent(this,HistoryList.class));
			th.start();				
		break;
		case R.id.home_row_my_profile:
			th=new Gotonext(new Intent(this,UserDisplay.class));
			th.start();			
		break;
		case R.id.home_row_friends_n_family:
			th=new Gotonext(new Intent(this,FriendsandFamily.class));
			th.start();	
		break;
		case R.id.home_location_sharing:
			th=new Gotonext(new Intent(this,LocationSharing.class));
			th.start();	
		break;
		// Opens the support page in a browser at once, with no Gotonext thread and no finish(), so
		// the home screen stays in the back stack.
		case R.id.home_support_txt1:			
		     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.safety-app.example/support"));
             startActivity(browserIntent);
		 break;
		// Starts the call screen at once on the UI thread and closes this one; the bottom
		// transition is applied only when NavigateAnimationState is set.
		case R.id.home_call_btn:
			   Intent i= new Intent(AlertHomeActivity.this,CallActivity.class);
	           startActivity(i);
	           finish();
	           if(UserInfo.NavigateAnimationState)
	           overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
        break;
		} 
	}
	
	/**
	 * One-shot thread that waits 500 ms, then starts its intent and finishes the home screen,
	 * using the forward transition when NavigateAnimationState is set. If the sleep is
	 * interrupted, the exception is logged and the start happens early.
	 */
	class Gotonext extends Thread
	{
		Intent nextIntent;
		public Gotonext(Intent putThis)
	 	{
			nextIntent= putThis;
	 	}
		
		public void run()
		{
			super.run();
			
			try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
			
			startActivity(nextIntent);
			finish();
			if(UserInfo.NavigateAnimationState)
				overridePendingTransition(UserInfo.IN_ANIMATION_FORWARD,UserInfo.OUT_ANIMATION_FORWARD);		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Sends a tracking event on each resume, before the receiver is registered.
        AppsFlyerLib.sendTracking(AlertHomeActivity.this);
        
		//register the receiver
		IntentFilter filter= new IntentFilter(NOTIFICATION);
		// Registering here and unregistering in onPause keeps the pair balanced, so badge
		// broadcasts are handled only while the screen is in the foreground.
		registerReceiver(receiver, filter);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	    //unregister receiver
		unregisterReceiver(receiver);
		}	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here, so only the exit dialog can close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			openAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlertHomeActivity.this);
		// Not cancelable, so the dialog closes only through Yes or No.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("Do you want to exit ?");      
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {	
						dialog.cancel();
						// Set before the task starts so that its onPostExecute can see it; until
						// the reply arrives, the activity stays open behind the Loading dialog.
						closingApp= true;
						try
						{
		            		HashMap<String, String> mdataa = new HashMap<String, String>();
		            		
		            		mdataa.put("userID", SharedPreferenceInfo.getUserID(AlertHomeActivity.this));
							mdataa.put("carrierName", getOperator);		
							mdataa.put("NetworkType", getNetType);
							// Unlike the upload in the CAN chain, this one carries the login time
							// taken in onCreate and no country or build number.
							mdataa.put("last_loggedin_date", currentDateandTime);
					           
		            			Asynctask_Executer threadd= new Asynctask_Executer(mdataa,AsynctaskEnum.SendNetworkDetail);
					            Utilities.startMyTask(threadd, ServerAPI.URL + "user"+"/updateUserSettings");
						}
						catch (NullPointerException e) {
							e.printStackTrace();
						} 
						catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}	
				}
			});
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
				}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Applies the custom window animation style; getWindow() is available here because
		// create() has already run.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}
	
	/**
	 * Each instance runs one POST: params[0] is the URL and mData the form fields. asynctaskEnum
	 * picks how onPostExecute reads the reply and which request it starts next.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String >
	{
		private String res;
		private AsynctaskEnum asynctaskEnum;
		private HashMap<String, String> mData = null;// post data

		/**
		 * constructor
		 */
		public Asynctask_Executer(HashMap<String, String> myData,AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum=asynctaskEnum;
		}

		/**
		 * background
		 */
		@Override
		protected String doInBackground(String... params) {
             try
             {
			// res starts null and stays null if the POST throws, so onPostExecute can receive
			// null.
			res=HttpUtilites.executehttpPost(params[0], mData);
             }
             catch (RuntimeException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
				
				}


			return res;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every kind shows the same Loading dialog and stores it in the shared dialog field,
			// replacing any earlier reference; onPostExecute dismisses whichever dialog that field
			// holds at that time.
			switch (asynctaskEnum) {
			case GettingBadgeValue:
				dialog=ProgressDialog.show(AlertHomeActivity.this, "", "Loading..");
				break;
			case SendNetworkDetail:
				dialog=ProgressDialog.show(AlertHomeActivity.this, "", "Loading..");
				break;
			case GetCANDetail:
				dialog=ProgressDialog.show(AlertHomeActivity.this, "", "Loading..");
				break;
			
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog.isShowing()) dialog.dismiss();
			switch (asynctaskEnum) {
			case GettingBadgeValue:
				try
	            {	    			    
	      		    // Expects a Response object with a count. A count of "0" hides the badge, and
	      		    // any other value is shown as received. A failed parse or a missing key is
	      		    // caught, and the CAN request below still starts because it has its own try.
	      		    JSONObject jsonObj = new JSONObject(result);
	    			if (jsonObj != null) 
	    			{
	    				JSONObject respObjs = jsonObj.getJSONObject("Response");
	    				String getCount= respObjs.getString("count");
	    				
	    				if(getCount.equals("0")){
	    					receivedRequestBadge.setVisibility(View.INVISIBLE);
	    				}else{
	    					receivedRequestBadge.setVisibility(View.VISIBLE);
	    					receivedRequestBadge.setText(getCount);
	    				}			
	    			}  			
	            }
				 catch (JSONException e) {
					e.printStackTrace();
				}
	            catch (NullPointerException e) {
	            	e.printStackTrace();
	            	Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();			
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	Toast.makeText(getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();			
	            }
				
				//Get the common access numbers for the current location
				try
		        {
		            HashMap<String, String> mdata = new HashMap<String, String>();
		           
		            mdata.put("userID", SharedPreferenceInfo.getUserID(AlertHomeActivity.this));
		            // Sends the GpsUtilities Latitude and Longitude values as they stand when the
		            // badge reply arrives.
		            mdata.put("latitude", GpsUtilities.Latitude);
		            mdata.put("longitude", GpsUtilities.Longitude);
		            mdata.put("countryCode", parseCountryCode);
		            
		            Asynctask_Executer thread= new Asynctask_Executer(mdata, AsynctaskEnum.GetCANDetail);
		            Utilities.startMyTask(thread, ServerAPI.URL + "user"+"/commonAccessNumber");			
		          
		        }
		        catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case SendNetworkDetail:
                try
	            {	    			    
	      		    JSONObject jsonObj = new JSONObject(result);
	    			if (jsonObj != null) 
	    			{
	    				JSONObject respObjs = jsonObj.getJSONObject("Response");
	    				String getStatus= respObjs.getString("settings");
	    				
	    				// A status other than "Updated successfully" matters only when closing,
	    				// and then the activity finishes too. Because closingApp is shared, once
	    				// exit is confirmed, whichever SendNetworkDetail reply comes first, from
	    				// the dialog or the CAN chain, calls finish().
	    				if(getStatus.equals("Updated successfully"))
	    				{
	    					Log.i("Network Type Updated", "Success");
	    					
	    					if(closingApp)
	    					{
	    						closingApp= false;
	    						finish();
	    					}
	    				}			
	    				else if(closingApp)
	    				{
	    					closingApp= false;
	    					finish();
	    				}
	    			}  			
	            }
				 catch (JSONException e) {
					 if(closingApp){
						 closingApp= false;
						finish();
					 }
					e.printStackTrace();
				}
	            catch (RuntimeException e) 
	            {
	            	if(closingApp){
					 closingApp= false;
					finish();
				 }
	            	e.printStackTrace();
	            }
	            catch (Exception e) {
	            	if(closingApp){
						 closingApp= false;
						finish();
					 }
	            	e.printStackTrace();		
	            }	
				
				break;
				
			case GetCANDetail:
	                try
		            {	    			    
		                JSONObject jsonObj = new JSONObject(result);
		    			if (jsonObj != null) 
		    			{
		    			    // Expects Response to hold countryCode, emergencyNumber, medicalNumber
		    			    // and checkin_distance; one missing key throws JSONException before
		    			    // anything is written, so USER_INFO keeps its earlier values.
		    			    JSONObject subjsonObj = jsonObj.getJSONObject("Response");
		    				String getCANCountry= subjsonObj.getString("countryCode");
		    				String getCANEmergency= subjsonObj.getString("emergencyNumber");
		    				String getCANMedical= subjsonObj.getString("medicalNumber");
		    				String getCheckinDistance= subjsonObj.getString("checkin_distance");
		    				
		    				Log.i("CAN_countryCode", getCANCountry);
		    				Log.i("CAN_emergencyNumber", getCANEmergency);
		    				Log.i("CAN_medicalNumber", getCANMedical);
		    				
		    				sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
			                SharedPreferences.Editor editor = sharedpreferences.edit();
			                try
							{
				                editor.putString("current_country_code", getCANCountry);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
							
			                try
							{
				                editor.putString("current_emergency_number", getCANEmergency);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
							
			                try
							{
				                editor.putString("current_medical_number", getCANMedical);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}				
			                
			                try
							{
				                editor.putString("current_checkin_distance", getCheckinDistance);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}				
								
					        // All four values are saved in this single commit; the separate try
					        // blocks guard only the put calls.
					        editor.commit();
		    			}  			
		            }
					 catch (JSONException e) {
						e.printStackTrace();
					}
		            catch (RuntimeException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
		            
	                // Runs even when the CAN reply failed, so a settings upload follows every
	                // GetCANDetail result. It sends the resolved country code, carrier, network
	                // type and the build_version_new string.
	                try
	                {
	                	Log.i("CarriarName", getOperator);
						Log.i("NetworkType", getNetType);

						
					    HashMap<String, String> mdataa = new HashMap<String, String>();       
		                mdataa.put("userID", SharedPreferenceInfo.getUserID(AlertHomeActivity.this));
		                mdataa.put("country",parseCountryCode);				
						mdataa.put("carrierName", getOperator);		
						mdataa.put("NetworkType", getNetType);
						mdataa.put("build_number", getString(R.string.build_version_new));
				          				           
	       			   Asynctask_Executer thread= new Asynctask_Executer(mdataa,AsynctaskEnum.SendNetworkDetail);
		               Utilities.startMyTask(thread, ServerAPI.URL + "user"+"/updateUserSettings");
	           			
	                }
		            catch (NullPointerException e) {
						e.printStackTrace();
					}
	                catch (Exception e) {
						e.printStackTrace();
					}	            
							
				break;
			}
			}
		}
	
	/**
	 * Selects the request kind. Each value has its own branch in onPostExecute, and every branch
	 * except SendNetworkDetail starts the next request in the chain.
	 */
	public enum AsynctaskEnum
	{
		GettingBadgeValue,
		SendNetworkDetail,
		GetCANDetail
	}
}
