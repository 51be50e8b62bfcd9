/*
 * Runs as a sticky background service whose worker task loops while the running flag is set,
 * reading the shared coordinates in GpsUtilities and posting a check-in to the server once the
 * user has moved at least a threshold distance from the last accepted check-in. onStartCommand
 * registers a battery receiver, whose level sets the sleep between passes, and then starts the
 * loop. onDestroy clears the flag and cancels the task. Each pass also starts FusedService if it
 * is not running and asks the main thread to broadcast the position to open map screens. When the
 * shared pass counter exceeds 60, or no country is saved yet, a pass also runs a reverse geocode;
 * its country is stored, and a change is reported to the server.
 */
package com.belrirex.alertinfo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSservice extends Service{

	private String[] mCountries;
	private GoogleApiClient mGoogleApiClient;
	
	static String locationLatitude = "";
	static String locationLongitude = "";
	
	/**
	 * Static, so the value is shared by every instance of the service; onStartCommand copies a
	 * true value into GpsUtilities.GPSstate.
	 */
	protected static boolean isGPSEnabled = false;                    													// flag for GPS status
	protected static boolean isNetworkEnable = false;  
	protected LocationManager mLocationmanager;  												
	protected float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0.0F;  															// The minimum distance to change Updates in meters 	
	protected long MIN_TIME_BW_UPDATES = 2000L;																			// The minimum time between updates in milliseconds = 2sec
	protected Location mlocation;  
	protected double latitude ;
	protected double longitude;
	protected float accuracy;
	protected Asynctask_Executer thread;
	protected HashMap<String, String> mdata;
	/**
	 * Set in onStartCommand and cleared in onDestroy; the loop tests it before each pass, so
	 * clearing it ends the loop once the current pass or sleep finishes.
	 */
	protected boolean running;						
	/**
	 * Created when the service object is built on the main thread, so runnables posted through it
	 * by UpdateLoctionData run there and not on the loop's worker thread.
	 */
	protected Handler handler = new Handler();
	/**
	 * Action of the broadcast that communicate sends with the coordinates.
	 */
	private String NOTIFICATION = "com.belrirex.alertinfo.locationdata";
	int repteCount = 0;
	/**
	 * Holds the raw threshold string last read from preferences by the loop.
	 */
	String getDistanceFromAPI = "";
	protected boolean isLastkownLocIsTakenfromGPS=false;
	protected int GpsNullValueCount;
	protected boolean isMyLocationServiceRunning = false;
	SharedPreferences sharedpreferences;

	/**
	 * Selects which request Asynctask_Executer_Geocoder sends and how onPostExecute handles the
	 * reply.
	 */
	public enum AsynctaskEnum{
		GettingGeoCoderAddress, SendPushForCountryChange;
	}
	
	/**
	 * Copies the user ID and push token saved in preferences into the shared static fields the
	 * loop sends. The marker value "Unknown" becomes an empty string, which the loop treats as
	 * missing, so it skips the check-in.
	 */
	public void onCreate(){
		super.onCreate();
		mCountries = getBaseContext().getResources().getStringArray(R.array.country_formatt);
		Arrays.sort(mCountries);
		UserInfo.User_ID = SharedPreferenceInfo.getUserID(GPSservice.this);
		GcmUtilities.deviceToken = SharedPreferenceInfo.getGCMreceiverToken(GPSservice.this);
		if( UserInfo.User_ID.equals("Unknown")){
			UserInfo.User_ID = "";
		}
		if(GcmUtilities.deviceToken .equals("Unknown")){
			GcmUtilities .deviceToken = "";
		}
		
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(isGPSEnabled){
			GpsUtilities.GPSstate = true;
		}
		// A start command while the loop already runs registers no second receiver and starts
		// no second loop.
		if (running) {
			return START_STICKY;
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
		// level soon after registering, and the sleep interval matches the battery from the start.
		this.registerReceiver(this.BatInfoReceiver,
		        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		running = true;
		// The loop builds a fresh map before each post, so the map passed here is not what gets
		// sent.
		thread = new Asynctask_Executer(mdata);
		// START_STICKY makes the system recreate the service after it is killed. Each start
		// command of a service not yet looping creates a new loop task.
		Utilities.startMyTask(thread, ServerAPI.URL + "user/insertUserLocation");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	/**
	 * Clearing running ends the while loop, and cancel(true) interrupts the worker thread so a
	 * pending sleep ends early instead of waiting out the full interval.
	 */
	@Override
	public void onDestroy() {
		running = false;
		thread.cancel(true);
		unregisterReceiver(this.BatInfoReceiver);
		super.onDestroy();
	}




	/**
	 * Milliseconds slept after each pass. At 10 s per pass, the geocode trigger of more than 60
	 * passes comes round about every 610 s; at 20 s it comes about every 1220 s.
	 */
	protected int TimeGapToSendDataToServer =  10000;
	protected int battery_level ;
	protected ConnectionDetector cn = new ConnectionDetector(this);
	/**
	 * Worker task that runs the whole check-in loop on a background thread; doInBackground does
	 * not return until running is false.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String>{
		private HashMap<String, String> mData;
		private String res;

	
		
		/**
		 * Re-sets the interrupt flag after an interrupted sleep, so the cancellation from
		 * onDestroy is kept instead of being swallowed.
		 */
		public void sleep(long min_time) {
			try{
				Thread.sleep(min_time);
			}catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				Log.e("InterruptedException", "InterruptedException");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		public Asynctask_Executer(HashMap<String, String> myData) {
			Log.e("Asynctask_Executer", "Asynctask_Executer");
			this.mData = myData;
		}

		// Loops while the service runs, sending a check-in whenever the user has moved far enough
		@Override
		protected String doInBackground(String... params) {

			while(running){

				// Checked on every pass, so FusedService is started again whenever it is found
				// stopped.
				isMyLocationServiceRunning = Utilities.isMyLocationServiceRunning(GPSservice.this);
				if(isMyLocationServiceRunning == false){
					Intent intent = new Intent(GPSservice.this, FusedService.class);
					startService(intent);
					Log.e("-- Fused Service Started --", "-- Fused Service Started from GPS Service --");
				}
				// The counter is static and shared; the local copy is only logged.
				GpsUtilities.LoopCountFor_10_Mins ++;
				int getLoopCount = GpsUtilities.LoopCountFor_10_Mins;

				Log.i("-- Current Loop Count For Get Geocoder --", String.valueOf(getLoopCount));

				// Only posts a runnable and returns at once; the broadcast happens later on the
				// main thread.
				UpdateLoctionData();
				if(cn.isConnectingToInternet()){
					if (GpsUtilities.Latitude != null && GpsUtilities.Longitude != null && GcmUtilities.deviceToken!= null &&  UserInfo.User_ID != null) {

						// Coordinate strings of three characters or fewer, such as "0.0", count as
						// no fix yet. The continue also skips the geocode check further down, so
						// no geocode starts on such passes.
						if( GpsUtilities.Latitude.length()<=3 || GpsUtilities.Longitude.length()<=3 || GcmUtilities.deviceToken.length()<=3 ||  UserInfo.User_ID.equals("") || UserInfo.User_ID.equals("Unknown")){
							ServerAPI.CheckinState = false;
							Log.e("sending latitude", GpsUtilities.Latitude );
							Log.e("sending longitude", GpsUtilities.Longitude );
							Log.e("sending deviceToken", GcmUtilities.deviceToken );
							Log.e("sending userID", "ID : " + UserInfo.User_ID );
							Log.e("sending ServerAPI.CheckinState=false", "ServerAPI.CheckinState = false so continue" );
							sleep(TimeGapToSendDataToServer);
							continue;

						}
						else if(UserInfo.savedLocationLat == 0.0 || UserInfo.savedLocationLong == 0.0){							
							mData = new HashMap<String, String>();
							mData.put("latitude", GpsUtilities.Latitude);
							mData.put("longitude", GpsUtilities.Longitude);
							mData.put("deviceToken", GcmUtilities.deviceToken);
							mData.put("userID", UserInfo.User_ID );
							try{
								Log.i("Checkin-URL", params[0]);
								res = HttpUtilites.executehttpPost(params[0], mData);
								System.out.println(res);
								JSONObject jsonObj = new JSONObject(res);
								JSONObject subjsonObj=jsonObj.getJSONObject("header");
								String getDescription = subjsonObj.getString("description");
								// Success is recognised only by this exact description text; any
								// other reply leaves the origin unset, and the next pass sends
								// again.
								if(getDescription.equals("Checkin added successfully")){
									// The first accepted check-in becomes the origin; until then
									// each pass sends it again.
									UserInfo.savedLocationLat = Double.valueOf(GpsUtilities.Latitude);
									UserInfo.savedLocationLong = Double.valueOf(GpsUtilities.Longitude);
									ServerAPI.CheckinState = true;
									Log.e("ServerAPI.CheckinState=true", "ServerAPI.CheckinState=true");
									}
								else{
									ServerAPI.CheckinState = false;
									Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
								}

							}catch (JSONException e) {
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}catch(RuntimeException e){
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}catch(Exception e){
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}

						}

						// Measured from the origin. If the first check-in has just been accepted,
						// the origin is the point just sent.
						double getMeter = Utilities.getMeterFormLocation(UserInfo.savedLocationLat, UserInfo.savedLocationLong, Double.valueOf(GpsUtilities.Latitude), Double.valueOf(GpsUtilities.Longitude));
						Log.i(" ------ *** Distance in Meter *** --------", "" + getMeter);										
						// The threshold is 20 m unless the preference "current_checkin_distance"
						// holds a nonzero integer. For example "50" gives 50 m, while "0", "" or
						// "50.5" (which Integer.valueOf rejects) give 20 m.
						double parseDistanceMeter  = 20;
						SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
						getDistanceFromAPI = sharedpreferences.getString("current_checkin_distance", "");
						if(getDistanceFromAPI!= null && !getDistanceFromAPI.equals("")){
							try{
								int getDistanceMeter  = 20;
								getDistanceMeter = Integer.valueOf(getDistanceFromAPI);
								if(getDistanceMeter == 0){
									parseDistanceMeter = 20;
								}else{
									parseDistanceMeter = getDistanceMeter;
								}
							}catch(Exception ex){
								ex.printStackTrace();
								parseDistanceMeter = 20;
							}
						}
						// For example, with a 20 m threshold a move of 25 m posts a check-in,
						// while a move of 15 m goes to the else branch.
						if(getMeter >= parseDistanceMeter){	
							mData = new HashMap<String, String>();
							mData.put("latitude", GpsUtilities.Latitude);
							mData.put("longitude", GpsUtilities.Longitude);
							mData.put("deviceToken", GcmUtilities.deviceToken);
							mData.put("userID", UserInfo.User_ID );
							try{
								Log.i("Checkin-URL", params[0]);
								res = HttpUtilites.executehttpPost(params[0], mData);
								System.out.println(res);
								JSONObject jsonObj = new JSONObject(res);
								JSONObject subjsonObj=jsonObj.getJSONObject("header");
								String getDescription = subjsonObj.getString("description");
								if(getDescription.equals("Checkin added successfully")){
									// An accepted check-in moves the origin to the current point,
									// so later distances are measured from here.
									UserInfo.savedLocationLat = Double.valueOf(GpsUtilities.Latitude);
									UserInfo.savedLocationLong = Double.valueOf(GpsUtilities.Longitude);
									ServerAPI.CheckinState = true;
									Log.e("ServerAPI.CheckinState=true", "ServerAPI.CheckinState=true");
									// These shared values record the threshold, distance and
									// outcome of the last comparison; they are left unchanged when
									// the post fails.
									UserInfo.SERVER_DISTANCE = parseDistanceMeter;
									UserInfo.CURRENT_DISTANCE = getMeter;
									UserInfo.CHECKIN_STATE = "true";
								}
								else{
									ServerAPI.CheckinState = false;
									Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
								}

							}catch (JSONException e) {
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}catch(RuntimeException e){
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}catch(Exception e){
								e.printStackTrace();
								ServerAPI.CheckinState = false;
								Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
							}
						}
						else{
							// Below the threshold nothing is sent, and ServerAPI.CheckinState
							// keeps its previous value.
							UserInfo.SERVER_DISTANCE = parseDistanceMeter;
							UserInfo.CURRENT_DISTANCE = getMeter;
							UserInfo.CHECKIN_STATE = "false";
						}
					}else{
						// Reached when a coordinate, the token or the user ID is null.
						ServerAPI.CheckinState = false;
						Log.e("ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
					}
					
					
				}else{
					ServerAPI.CheckinState = false;
					Log.e("Internet Failed! ServerAPI.CheckinState=false", "ServerAPI.CheckinState=false");
				}
				// While SavedCountry is empty or "null", this runs on every pass that reaches it.
				// Otherwise it runs when the shared counter passes 60, which this block then
				// resets to 0.
				if(GpsUtilities.LoopCountFor_10_Mins > 60 || GpsUtilities.SavedCountry .equals("") || GpsUtilities.SavedCountry.equals("null")){	
					Log.i("-- GEOCODER RESTARED --", "REACHED LIMIT");
					GpsUtilities.LoopCountFor_10_Mins = 0;
					HashMap<String, String> mdata = new HashMap<String, String>();
					// The GettingGeoCoderAddress case never reads this map; the request is built
					// from the shared coordinates instead.
					mdata.put("", "");
					Asynctask_Executer_Geocoder thread = new Asynctask_Executer_Geocoder(mdata, AsynctaskEnum.GettingGeoCoderAddress);
					Utilities.startMyTask(thread, "http://nominatim.openstreetmap.org/reverse?");
				}
				sleep(TimeGapToSendDataToServer);
			}
			return res;
		}
	}
	/**
	 * A report without the "level" extra gives 0 and so takes the low-battery branch.
	 */
	private BroadcastReceiver BatInfoReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context arg0, Intent intent) {
	        battery_level = intent.getIntExtra("level", 0);
	    	// A battery report below 20% makes the interval 20 s; a later report of 20% or more
	    	// sets it back to 10 s.
	    	if(battery_level <20){
	    		TimeGapToSendDataToServer = 20000;
	    	}else{
	    		TimeGapToSendDataToServer = 10000;
	    	}
	    }
	};





	/**
	 * The screen flags are checked when the runnable runs on the main thread, not at the time of
	 * posting.
	 */
	public void UpdateLoctionData() {

		handler.post(new Runnable() {
			public void run() {
				if (GpsUtilities.isMapscreenrunning || GpsUtilities.isLocationSharingscreenrunning)
					communicate();
			}
		});
	}

	/**
	 * Calls the platform Geocoder synchronously and builds a multi-line address from the first
	 * match. A non-numeric coordinate string throws NumberFormatException out of the method,
	 * because only IOException is caught. addNotification is called on every call, before the
	 * lookup, whatever the country comparison later finds.
	 */
	public String parseGoogleGeocoder(){
		
		double latValue = Double.valueOf(GpsUtilities.Latitude);
		double longiValue = Double.valueOf(GpsUtilities.Longitude);
		Geocoder myLocation = new Geocoder(getApplicationContext(), Locale.getDefault());
		String address = "";
		if(GpsUtilities.PresentCountryCode .equals("") || GpsUtilities.PresentCountryCode.equals("null")){
			
		}else{
			// The previous country code is kept as the saved one before the lookup replaces
			// PresentCountryCode.
			GpsUtilities.SavedCountryCode = GpsUtilities.PresentCountryCode;
		}
		addNotification();
		try {
			List<Address> myList = myLocation.getFromLocation(latValue, longiValue, 1);
			if (myList != null){
				if(myList.size() > 0){
					Address address1 = myList.get(0);
					// A missing address line is joined as the text "null".
					address = address1.getAddressLine(0) + ", \n" + address1.getAddressLine(1) + ", \n" + address1.getAddressLine(2) + ", \n" + address1.getCountryCode();
					GpsUtilities.PresentCountryCode = address1.getCountryCode();
				}

			}
			// The comparison only logs; a differing code changes nothing here.
			if(GpsUtilities.SavedCountryCode .equals("") || GpsUtilities.SavedCountryCode.equals("null")){
			}else if(GpsUtilities.SavedCountryCode.equalsIgnoreCase(GpsUtilities.PresentCountryCode)){
				Log.i("---- YOUR LOCATION IS SAME ----", "-- YOUR LOCATION IS SAME --");
			}
			Log.i("---- GOOGLE ADDRESS ----", address);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}





	/**
	 * Sends the user ID, the present country name (under the key "countryCode"), the token and the
	 * device type to the country-changed endpoint on a background task. The reply is handled in
	 * the SendPushForCountryChange case of onPostExecute.
	 */
	private void addNotification() {


		HashMap<String, String> mdata = new HashMap<String, String>();
		mdata.put("userID", UserInfo.User_ID);
		mdata.put("countryCode", GpsUtilities.PresentCountry );
		mdata.put("deviceToken", GcmUtilities.deviceToken );
		mdata.put("device", "android" );
		Asynctask_Executer_Geocoder thread = new Asynctask_Executer_Geocoder(mdata, AsynctaskEnum.SendPushForCountryChange);
		Utilities.startMyTask(thread, ServerAPI.URL + "user/countryChanged");

	}
	

	/**
	 * Handles both geocode and country-change requests. doInBackground sends the request on a
	 * worker thread; onPostExecute parses the reply on the main thread and updates the shared
	 * fields and preferences.
	 */
	class Asynctask_Executer_Geocoder extends AsyncTask<String, Void, String>{

		private HashMap<String, String> mData;
		private String res;
		private AsynctaskEnum asynctaskEnum;


		public Asynctask_Executer_Geocoder(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected String doInBackground(String... params) {
			switch (asynctaskEnum) {
			case GettingGeoCoderAddress:
				try{
					// Any failure is caught and leaves res null; the parse in onPostExecute then
					// fails and is caught there.
					res = HttpUtilites.executeHttpUrlRequestPost("https://maps.googleapis.com/maps/api/geocode/json?latlng="+ GpsUtilities.Latitude +","+ GpsUtilities.Longitude);
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (RuntimeException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case SendPushForCountryChange:
				try{
					// params[0] is the endpoint URL passed in by addNotification.
					res = HttpUtilites.executehttpPost(params[0], mData);	
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (RuntimeException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			switch (asynctaskEnum) {
			case GettingGeoCoderAddress:
				// The country is taken as the last part of the first result's formatted address
				try{
					JSONObject jsonObj = new JSONObject(result);
					if( jsonObj != null ){
						
						// Before the present country is overwritten, a known value is kept as
						// SavedCountry. After the block, SavedCountry therefore holds the previous
						// geocode's country and PresentCountry the new one.
						if(GpsUtilities.PresentCountry .equals("") || GpsUtilities.PresentCountry.equals("null")){
							
						}else{
							GpsUtilities.SavedCountry = GpsUtilities.PresentCountry;
						}

						JSONArray getArrayResponse= jsonObj.getJSONArray("results");
						// An empty results array throws JSONException here; it is caught, and
						// nothing is updated.
						JSONObject obj = getArrayResponse.getJSONObject(0);
						String addresscontents_original = obj.getString("formatted_address");
						// The last comma-separated part is taken as the country; for example "A,
						// B, C" gives "C" after trim.
						String[] addresscontents = addresscontents_original.split("\\,");
						GpsUtilities.PresentCountry = addresscontents[addresscontents.length -1];
						GpsUtilities.PresentCountry   = GpsUtilities.PresentCountry.trim();
						// commit writes synchronously, on the main thread.
						sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
						
						android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString("user_living_country", GpsUtilities.PresentCountry);
						editor.commit();
					
						Log.i("-- Google Geocoder Address --", GpsUtilities.PresentCountry);
					}
					// For example, with previous "X" and new "Y", SavedCountry is "X" here,
					// differs from "Y", becomes "Y", and a country change is reported. On the
					// first geocode SavedCountry stays empty, so nothing is reported.
					if(GpsUtilities.SavedCountry .equals("") || GpsUtilities.SavedCountry.equals("null")){
					}else if(GpsUtilities.SavedCountry.equalsIgnoreCase(GpsUtilities.PresentCountry)){
						Log.i("---- YOUR LOCATION IS SAME ----", "-- YOUR LOCATION IS SAME --");
					}else{
						GpsUtilities.SavedCountry = GpsUtilities.PresentCountry;
						addNotification();
					}

				}catch(JSONException e){
					e.printStackTrace();

				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (RuntimeException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;


			case SendPushForCountryChange:
				try{
					JSONObject jsonObj = new JSONObject(result);
					if( jsonObj != null ){

						// Only status "1" lets the server's country name and code overwrite the
						// stored country.
						String getStatus = jsonObj.getJSONObject("header").getString("status");
						if(getStatus.equals("1")){	
							JSONObject jsonObj2 = jsonObj.getJSONObject("Response");
							String getCountry = jsonObj2.getString("countryName");
							String getCountryCode = jsonObj2.getString("countryCode");
							sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
							android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString("user_living_country", getCountry);
							editor.putString("user_living_country_code", getCountryCode);
							editor.commit();
							Log.i("Country Change Deducted", "Push Status " + getStatus );
						}
					}
				}catch(JSONException e){
					e.printStackTrace();

				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (RuntimeException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;


			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Parses the shared coordinate strings. An empty or non-numeric value throws
	 * NumberFormatException, which is caught, and then no broadcast is sent. setPackage restricts
	 * delivery to this app's receivers.
	 */
	private void communicate()
	{
		try{
		   Intent intent = new Intent(NOTIFICATION);
		   intent.setPackage(getPackageName());
		   intent.putExtra("Latitude", Double.parseDouble(GpsUtilities.Latitude));
		   intent.putExtra("Longitude",Double.parseDouble(GpsUtilities.Longitude));
		   sendBroadcast(intent);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

}
