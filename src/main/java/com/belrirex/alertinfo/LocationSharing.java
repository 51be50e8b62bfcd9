/*
 * Shows a map of where the members of the user's selected group are, with a sliding drawer that
 * lists the user's groups. onCreate sets up the map and calls loadList, which starts a chain of
 * background requests. The LoadingGroup task fills the group lists and finds the checked group.
 * That starts GettingSubscriberList, which fills the static per-subscriber lists and idle flags,
 * and that in turn starts GettingAddress, which reverse-geocodes each member into addressList.
 * Markers are drawn only when a location broadcast arrives through the receiver registered in
 * onResume. Marker titles carry the subscriber ID, which the info window handlers map back to an
 * index in the shared lists.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four top-bar icons share one onClick, which switches on the
 * view id.
 */
public class LocationSharing extends FragmentActivity implements
		OnClickListener {
	// Class Variable

	public enum AsynctaskEnum {
		/**
		 * Each value picks the progress message in onPreExecute and the branch taken in
		 * doInBackground and onPostExecute of Asynctask_Executer.
		 */
		LoadingGroup, GettingSubscriberList, GettingAddress, UpdateSubscriberGroup;
	};

	/**
	 * This list and the per-subscriber lists below run in parallel: index i in each refers to the
	 * same green subscriber. GettingSubscriberList fills them together and clearArray empties
	 * them. Being static, they are shared by every instance of this activity and keep their
	 * contents after it finishes.
	 */
	static ArrayList<String> SubscriberID = new ArrayList<String>();
	static ArrayList<String> FirstName = new ArrayList<String>();
	static ArrayList<String> LastName = new ArrayList<String>();
	static ArrayList<String> MobileNumber = new ArrayList<String>();
	static ArrayList<String> EmailAddress = new ArrayList<String>();
	static ArrayList<String> ProfilePic = new ArrayList<String>();
	static ArrayList<String> CurrentLongi = new ArrayList<String>();
	static ArrayList<String> CurrentLat = new ArrayList<String>();
	static ArrayList<String> UserGendratedAlert = new ArrayList<String>();
	static ArrayList<String> UserProxmitiyAlert = new ArrayList<String>();
	static ArrayList<String> SubscriberPic = new ArrayList<String>();
	static ArrayList<String> SubscriberFirstName = new ArrayList<String>();
	static ArrayList<String> SubscriberLastName = new ArrayList<String>();
	static ArrayList<String> SubLocationSharing = new ArrayList<String>();
	static ArrayList<String> SubscriberStatus = new ArrayList<String>();
	static ArrayList<String> LastCheckinDate = new ArrayList<String>();
	static ArrayList<String> LastCheckinTime = new ArrayList<String>();
	static ArrayList<String> LastCheckinTime12Hrs = new ArrayList<String>();
	static ArrayList<String> LastCheckinTime24Hrs = new ArrayList<String>();
	static ArrayList<String> MobileNumberCheck = new ArrayList<String>();
	static ArrayList<String> MyLocationSharing = new ArrayList<String>();
	static ArrayList<String> NumberType = new ArrayList<String>();
	static ArrayList<String> ViewMyLocation = new ArrayList<String>();
	/**
	 * Holds "true" or "false" per subscriber. The fallback add after the time parse keeps it the
	 * same length as SubscriberID.
	 */
	static ArrayList<String> IdleStatus = new ArrayList<String>();
	/**
	 * groupID, groupName and groupStatus are parallel lists behind the drawer rows. In
	 * groupStatus, "1" marks the checked group and "0" marks the others.
	 */
	static ArrayList<String> groupID = new ArrayList<String>();
	static ArrayList<String> groupName = new ArrayList<String>();
	static ArrayList<String> groupStatus = new ArrayList<String>();
	static String viewMeCheckString = "";
	static String viewCheckString = "";
	/**
	 * viewMeCheckList collects subscriber IDs whose my_location_sharing is "1", and viewCheckList
	 * collects those whose sub_location_sharing is "1". Both are emptied by clearArray.
	 */
	static ArrayList<String> viewMeCheckList = new ArrayList<String>();
	static ArrayList<String> viewCheckList = new ArrayList<String>();
	/**
	 * Holds one formatted address or placeholder per subscriber, appended in subscriber order by
	 * GettingAddress. The info window reads it with the subscriber's index.
	 */
	static ArrayList<String> addressList = new ArrayList<String>();
	static String getLocaLati;
	static String getLocaLongi;

	// Local Initializations
	private GoogleMap mMap;
	/**
	 * The user's own marker, always titled "from", which is how the info window handlers tell it
	 * apart from member markers.
	 */
	Marker customMarker;
	ListView groupList;
	private ImageAdapterList adapter;
	SlidingDrawer slidingDrawer;
	Button slideOpenButton;
	ImageView homeBtn, callBtn, refreshBnt, settingBtn, memberIcon, userIcon;
	/**
	 * These views are inflated once in setUpMap and rendered into a bitmap each time a marker is
	 * added. memberMarker and idleMemberMarker differ only in their icon.
	 */
	View userMarker = null, memberMarker = null, idleMemberMarker = null;
	Marker memberMarkerIcon;
	/**
	 * Becomes true once a subscriber list has been parsed. Until then the receiver draws only the
	 * user's own marker.
	 */
	boolean isMemberLocationParsed = false;
	/**
	 * Drawer row whose checkbox was last tapped. UpdateSubscriberGroup marks this row checked when
	 * the server confirms.
	 */
	int getSelectedPosition = 0;
	/**
	 * getGroupName is the checked group's name: it is the drawer button's label while the drawer
	 * is closed and is passed to the settings screen. getCheckedGroup is that group's ID, used to
	 * request its subscribers.
	 */
	String getGroupName = "", getCheckedGroup, getLat, getLong;
	boolean isDrawerOpen = false;
	TableRow createNewGroup;
	/**
	 * Progress dialog of the task that ran most recently. onPreExecute sets it and onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	int temp;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	TextView addressTxt;

	/**
	 * Broadcast action the receiver is registered for. Matching intents carry "Latitude" and
	 * "Longitude" doubles.
	 */
	private String NOTIFICATION = "com.belrirex.alertinfo.locationdata";

	/**
	 * Coordinates of the member whose marker was last shown or tapped, set by the info window
	 * handlers.
	 */
	String lat = null;
	String longi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the map is prepared before the group list loads, and the map
		// listeners are attached last, only when getMap returned a map.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_sharing);
		AppsFlyerLib.sendTracking(LocationSharing.this);
		UILApplication.initImageLoader(LocationSharing.this);
		imageLoader = ImageLoader.getInstance();

		// Image options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.alert_ic_no_loading_img)
				.showImageForEmptyUri(R.drawable.alert_ic_no_img)
				.showImageOnFail(R.drawable.alert_ic_no_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Initialize top bar icons
		refreshBnt = (ImageView) findViewById(R.id.location_sharing_refresh_btn);
		refreshBnt.setOnClickListener(this);
		callBtn = (ImageView) findViewById(R.id.location_sharing_call_btn);
		callBtn.setOnClickListener(this);
		homeBtn = (ImageView) findViewById(R.id.location_sharing_home_btn);
		homeBtn.setOnClickListener(this);
		settingBtn = (ImageView) findViewById(R.id.location_sharing_setting);
		settingBtn.setOnClickListener(this);

		// Slide Drawer
		slideOpenButton = (Button) findViewById(R.id.location_sharing_users_group_slider_close_btn);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.location_sharing_users_group_slider);
		groupList = (ListView) findViewById(R.id.location_sharing_users_group_list);

		// Create New Group
		createNewGroup = (TableRow) findViewById(R.id.location_sharing_users_group_slider_create_new_group);
		// Opens the group creation screen and finishes this one, so coming back means a fresh
		// launch that reloads the groups.
		createNewGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent im = new Intent(LocationSharing.this,
						LocationSharingCreateNewGroup.class);
				startActivity(im);
				finish();
			}
		});

		// While the drawer is open, map gestures are disabled so drags over the drawer don't pan
		// the map. isDrawerOpen lets the adapter keep the "Close" label while the drawer is open.
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						if (mMap != null) {
							mMap.getUiSettings().setAllGesturesEnabled(false);
						}
						slideOpenButton.setText("Close");
						isDrawerOpen = true;
					}
				});
		// On close, gestures come back and the button shows the checked group's name again.
		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						if (mMap != null) {
							mMap.getUiSettings().setAllGesturesEnabled(true);
						}
						slideOpenButton.setText(getGroupName);
						isDrawerOpen = false;
					}
				});

		// Tapping a row does nothing. A group is selected only through the checkbox image listener
		// set in the adapter's getView.
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// Init map
		setUpMapIfNeeded();

		// Starts the LoadingGroup → GettingSubscriberList → GettingAddress chain with the stored
		// user ID. It runs even when no map is available.
		loadList(SharedPreferenceInfo.getUserID(getApplicationContext()));
		
		// With no map (getMap() gave null) there are no map listeners to set.
		if (mMap == null) {
			return;
		}
		// Only member markers respond. The marker title is a subscriber ID, and indexOf maps it
		// back to a row in the parallel lists. An unknown ID gives -1, so get throws and is
		// caught, and nothing opens.
		mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				if (!marker.getTitle().equals("from")) {
					try {
						String getSubscriberId = marker.getTitle().toString();
						int i = SubscriberID.indexOf(getSubscriberId);
						lat = CurrentLat.get(i);
						longi = CurrentLongi.get(i);
						
						// %f prints six decimals: lat "12.5" becomes "daddr=12.500000,...".
						// Locale.ENGLISH keeps '.' as the decimal separator whatever the device
						// locale.
						String uri = String.format(Locale.ENGLISH,
								"http://maps.google.com/maps?daddr=%f,%f",
								Float.parseFloat(lat), Float.parseFloat(longi));

						Intent intent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(uri));

						// Targets the maps app's activity by class name. If that app is absent,
						// startActivity throws ActivityNotFoundException, a RuntimeException,
						// which is caught and printed.
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(intent);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Returning null from getInfoWindow keeps the default window frame and fills its body from
		// getInfoContents.
		mMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v;
				
				// The user's own marker gets a plain layout with no data bound to it.
				if (marker.getTitle().equals("from")) {
					v = getLayoutInflater().inflate(
							R.layout.custom_map_label_location_sharing_user,
							null);
					
				} else {
					v = getLayoutInflater().inflate(
							R.layout.custom_map_label_location_sharing_member,
							null);
					ImageView proImage = (ImageView) v
							.findViewById(R.id.location_sharing_member_pro_pic);
					ImageView view = (ImageView) v
							.findViewById(R.id.location_sharing_member_go_map);
					TextView nameTxt = (TextView) v
							.findViewById(R.id.location_sharing_member_name);
					addressTxt = (TextView) v
							.findViewById(R.id.location_sharing_member_address);
					try {
						String getSubscriberId = marker.getTitle().toString();
						int i = SubscriberID.indexOf(getSubscriberId);
						String getName = FirstName.get(i);
						nameTxt.setText(getName);
						lat = CurrentLat.get(i);
						longi = CurrentLongi.get(i);
						
						// Relies on addressList having the same order as SubscriberID. Before
						// GettingAddress has filled that index, get throws and is caught, so the
						// name is shown without an address.
						addressTxt.setText(addressList.get(i));
						imageLoader
								.displayImage(ProfilePic.get(i), proImage,
										options);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return v;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Refresh disables the other three icons until the task's onPostExecute enables them
		// again. The navigation icons disable refresh, then start their screen and finish this
		// one.
		switch (v.getId()) {
		case R.id.location_sharing_refresh_btn:
			homeBtn.setEnabled(false);
			callBtn.setEnabled(false);
			settingBtn.setEnabled(false);
			loadList(SharedPreferenceInfo.getUserID(getApplicationContext()));
			break;
		case R.id.location_sharing_call_btn:
			refreshBnt.setEnabled(false);
			Intent i = new Intent(LocationSharing.this, CallActivity.class);
			startActivity(i);
			finish();
			// The custom transition is applied only when the shared animation flag is set, right
			// after finish().
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
		case R.id.location_sharing_home_btn:
			refreshBnt.setEnabled(false);
			Intent in = new Intent(LocationSharing.this, AlertHomeActivity.class);
			startActivity(in);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
		case R.id.location_sharing_setting:
			refreshBnt.setEnabled(false);
			Intent im = new Intent(LocationSharing.this,
					LocationSharingSettings.class);
			// Hands the current group name to the settings screen under the "SELECTED_GROUP"
			// extra.
			im.putExtra("SELECTED_GROUP", getGroupName);
			startActivity(im);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * One task class serves all four kinds of request; the enum passed to the constructor picks
	 * the branch. onPostExecute starts the next task in the chain, so requests run one after
	 * another.
	 */
	public class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the request throws. The JSON parse in onPostExecute then fails and is
		 * caught there.
		 */
		private String res;
		private HashMap<String, String> mData;
		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData,
				AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (asynctaskEnum) {
			case LoadingGroup:
				dialog = ProgressDialog.show(LocationSharing.this, "",
						"Loading group..");
				break;
			case GettingSubscriberList:
				dialog = ProgressDialog.show(LocationSharing.this, "",
						"Loading..");
				break;
			case GettingAddress:
				dialog = ProgressDialog.show(LocationSharing.this, "",
						"Getting address..");
				break;
			case UpdateSubscriberGroup:
				dialog = ProgressDialog.show(LocationSharing.this, "",
						"Updating..");
				break;
			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Three kinds post mData to the URL passed as params[0]. GettingAddress instead walks
			// the static coordinate lists.
			switch (asynctaskEnum) {
			case LoadingGroup:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingSubscriberList:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingAddress:
				try {
					// A coordinate pair counts as present when either string is longer than four
					// characters: "12.97" (5 chars) passes, while "0" or "" does not. Normally
					// each index appends one entry, address or placeholder, so addressList
					// positions match SubscriberID positions.
					for (int j = 0; j < SubscriberID.size(); j++) {
						// getLat and getLong are activity fields, reset on each pass so a skipped
						// index doesn't reuse the previous pair.
						getLat = "";
						getLong = "";
												
						if (CurrentLat.get(j).length() > 4
								|| CurrentLongi.get(j).length() > 4) {
							getLat = CurrentLat.get(j);
							getLong = CurrentLongi.get(j);
							// Sends the "lat,lng" pair as a reverse-geocoding request and reads
							// formatted_address from the first element of the response's "results"
							// array.
							res = HttpUtilites
									.executeHttpUrlRequestPost("https://maps.googleapis.com/maps/api/geocode/json?latlng="+getLat + "," + getLong);
							String getStringAddress = "";
							try {
								JSONObject jsonObj = new JSONObject(res);
								if (jsonObj != null) {
									getStringAddress = jsonObj
											.getJSONArray("results")
											.getJSONObject(0).getString("formatted_address");
									Log.i("-- ADDRESS COMES FROM GOOGLE --", getStringAddress);
									addressList.add(getStringAddress);
									
								} 
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (RuntimeException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Still empty means the parse failed or no result was found, so a
							// placeholder keeps the position filled.
							if(getStringAddress.equals("")) {
								addressList.add("Address not available");
							}
						} else {
							// Coordinates too short to use get their own placeholder instead of a
							// request.
							Log.i("-- LOCATION VALUE NOT AVAILABLE --", "Position: "+j);
							addressList.add("Not available");
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UpdateSubscriberGroup:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// For GettingAddress this is the last geocoding response, and onPostExecute does not
			// read it.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			homeBtn.setEnabled(true);
			callBtn.setEnabled(true);
			settingBtn.setEnabled(true);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (asynctaskEnum) {
			case LoadingGroup:
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						// The group lists are cleared before parsing so a refresh replaces the
						// rows instead of adding to them.
						groupID.clear();
						groupName.clear();
						groupStatus.clear();
						JSONObject subjsonObj = jsonObj.getJSONObject("Response");
						// The value is not kept, but getString throws JSONException when
						// "groups_count" is missing, which ends the parse.
						subjsonObj.getString("groups_count");
						JSONArray jsonArrayList = subjsonObj.getJSONArray("group_list");
						for (int i = 0; i < jsonArrayList.length(); i++) {
							JSONObject response1 = jsonArrayList.getJSONObject(i);
							groupID.add(response1.getString("groupID"));
							groupName.add(response1.getString("group_name"));
							// A checked_status of "1" marks the current group; if several rows
							// have it, the last one wins. If none does, getCheckedGroup keeps its
							// earlier value, which is null on the first load.
							if (response1.getString("checked_status").equals("1")) {
								getCheckedGroup = response1.getString("groupID");
								getGroupName = response1.getString("group_name");
								slideOpenButton.setText(getGroupName);
							}
							groupStatus.add(response1.getString("checked_status"));
						}
						// A new adapter is built on each load. It reads the group lists directly.
						adapter = new ImageAdapterList(
								getApplicationContext());
						groupList.setAdapter(adapter);
						// Load Group Subscriber List
						try {
							// Continues the chain by requesting the checked group's subscribers.
							HashMap<String, String> mdataa = new HashMap<String, String>();
							mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
							mdataa.put("groupID", getCheckedGroup);
							Asynctask_Executer threadd = new Asynctask_Executer(
									mdataa, AsynctaskEnum.GettingSubscriberList);
							Utilities.startMyTask(threadd, ServerAPI.URL
									+ "subscriber/listGroupSubscribers");
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingSubscriberList:
				try {
					// Only entries whose subscriber_status is "green" are stored. The static lists
					// are cleared first because they still hold the previous load's data.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("Response");
						JSONArray jsonArrayList = subjsonObj
								.getJSONArray("list");
						int count = jsonArrayList.length();
						if(SubscriberID != null) {
							clearArray();
							Log.i("---- Clearing Array on location sharing  ----", "true");
						}
						for (int i = 0; i < count; i++) {
							JSONObject response1 = jsonArrayList
									.getJSONObject(i);
							String getFilterGreenSubscribers = response1
									.getString("subscriber_status");
							if (getFilterGreenSubscribers.equals("green")) {
								// Each list gets its value in the same pass, so index i names the
								// same subscriber in every list.
								LastCheckinDate.add(response1.getString("last_checkin_date"));
								LastCheckinTime.add(response1.getString("last_checkin_time"));
								LastCheckinTime12Hrs.add(response1.getString("last_checkin_time_12hr"));
								LastCheckinTime24Hrs.add(response1.getString("last_checkin_time_24hr"));
								MobileNumberCheck.add(response1.getString("mobile_number_check"));
								MyLocationSharing.add(response1.getString("my_location_sharing"));
								NumberType.add(response1.getString("numberType"));
								ViewMyLocation.add(response1.getString("view_my_location"));

								SubscriberID.add(response1.getString("subscriberID"));
								FirstName.add(response1.getString("first_name"));
								LastName.add(response1.getString("last_name"));
								MobileNumber.add(response1.getString("mobile_number"));
								EmailAddress.add(response1.getString("email_address"));
								
								ProfilePic.add(response1.getString("profile_pic"));
								CurrentLongi.add(response1.getString("current_long"));
								CurrentLat.add(response1.getString("current_lat"));
								UserGendratedAlert.add(response1.getString("user_generated_alert"));
								UserProxmitiyAlert.add(response1.getString("user_proximity_alert"));
								SubscriberPic.add(response1.getString("subscriber_pic"));
								SubscriberFirstName.add(response1.getString("subscriber_first_name"));
								SubscriberLastName.add(response1.getString("subscriber_last_name"));
								SubLocationSharing.add(response1.getString("sub_location_sharing"));
								SubscriberStatus.add(response1.getString("subscriber_status"));								
								
								try {
									// The parse below expects this text in "EEE MMM dd HH:mm:ss
									// zzz yyyy" form, in device time.
									String checkinTime = Utilities.ConvertGMTtoDeviceTime12Hours(
											response1.getString("last_checkin_time_12hr"));
									// Expects at least six space-separated tokens, with the
									// HH:mm:ss time at index 3. A shorter string throws, and the
									// entry is added below.
									String[] splited = checkinTime.split("\\s+"); 
									String dayName = splited[0];
									String month = splited[1];
									String dayOfMonth = splited[2];
									String time = splited[3];
									String timeZone = splited[4];
									String year = splited[5];
									// The check-in is parsed with its date, so the difference
									// is the real time since the check-in.
									SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");  
								    String currentDateandTime = sdf.format(new Date());
								    Log.i(" -- Current Time --", currentDateandTime);
								    						    
								    // The parse uses Locale.ENGLISH so English day and month names
								    // parse whatever the device locale is.
								    Date dateObj1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(checkinTime);
								    // Example: a check-in 25 minutes ago gives 1,500,000 ms /
								    // 3,600,000 = 0.4167 hours, so getHours is 0 and getMinutes is
								    // round(25.0) = 25, which means idle. At 10 min 20 s,
								    // round(10.33) = 10, which is not idle. At 10 min 31 s,
								    // round(10.52) = 11, which is idle.
								    double diffInHours = (new Date().getTime() - dateObj1.getTime()) / 3600000.0;
								    
								    int getHours = (int) diffInHours;
									// getMinutes is the whole difference in minutes.
									int getMinutes = (int) Math.round(diffInHours * 60);
									Log.i(" -- Between hours --", "" + getHours);
									Log.i(" -- Between Minutes --", "" + getMinutes);  
								    																		
									// More than 10 minutes since the check-in means idle.
									if(getMinutes > 10) {
										IdleStatus.add("true");
									} else {
										IdleStatus.add("false");
									}	
								} catch (ParseException e) {
									e.printStackTrace();
								} catch(NullPointerException e) {
									e.printStackTrace();
								} catch(RuntimeException e) {
									e.printStackTrace();
								} catch(Exception e) {
									e.printStackTrace();
								}
								// A check-in time that cannot be read still gets its entry, idle,
								// so each member keeps its own flag.
								if (IdleStatus.size() < SubscriberID.size()) {
									IdleStatus.add("true");
								}

								// Values other than "0" and "1" add to neither view list.
								if (!response1.getString("my_location_sharing").equals("0")) {
									if(response1.getString("my_location_sharing").equals("1"))									
									viewMeCheckList.add(response1.getString("subscriberID"));
								} 
								if(!response1.getString("sub_location_sharing").equals("0")) {
									if(response1.getString("sub_location_sharing").equals("1"))
									viewCheckList.add(response1.getString("subscriberID"));
								}
							}
							Log.i("---- Pre-insert View Me Subscribers ----", viewMeCheckString);
							Log.i("---- Pre-insert View Subscribers ----", viewCheckString);
							// Set inside the loop, so it becomes true only when the response list
							// has at least one entry, green or not. Nothing in this class sets it
							// back to false.
							isMemberLocationParsed = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException e) {
					e.printStackTrace();
					// A JSONException is only printed, while any other failure also shows this
					// toast.
					Toast.makeText(getApplicationContext(),"Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
				} catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
				}
				// Cleared whether or not the parse above succeeded, so the geocoding below starts
				// again from position zero.
				if(addressList.size()!=0) {
					addressList.clear();
				}				
				HashMap<String, String> mdata = new HashMap<String, String>();
				mdata.put("", "");
				// Geocoding starts after every subscriber list attempt and uses whatever the
				// static lists now hold.
				Asynctask_Executer thread = new Asynctask_Executer(
						mdata,AsynctaskEnum.GettingAddress);			
				Utilities.startMyTask(thread,"http://nominatim.openstreetmap.org/reverse?");
				break;
			case GettingAddress:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case UpdateSubscriberGroup:
				// On a header status of "1", the tapped row is marked checked and every other row
				// unchecked. Redrawing the adapter then updates the button label, and the
				// subscribers of the returned groupID are requested. Any other status leaves the
				// drawer unchanged.
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject subjsonObj = jsonObj
								.getJSONObject("header");
						String getStatus = subjsonObj.getString("status");
						if (getStatus.equals("1")) {
							JSONObject getSubheader = jsonObj.getJSONObject("Response");
							String getGroupID = getSubheader.getString("groupID");
							for (int i = 0; i < groupStatus.size(); i++) {
								if (i == getSelectedPosition) {
									groupStatus.set(i, "1");
								} else {
									groupStatus.set(i, "0");
								}
							}
							adapter.notifyDataSetChanged();
							// GettingSubscriberList
							try {
								HashMap<String, String> mdataa = new HashMap<String, String>();
								mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
								mdataa.put("groupID", getGroupID);
								Asynctask_Executer threadd = new Asynctask_Executer(
										mdataa, AsynctaskEnum.GettingSubscriberList);
								Utilities.startMyTask(threadd, ServerAPI.URL
										+ "subscriber/listGroupSubscribers");
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	// ++++++++++++++++ Updating JSON Data on Slider Drawer UI ++++++++++++++++
	public class ImageAdapterList extends BaseAdapter {
		int lastposition = 0;

		public ImageAdapterList(Context context) {
		}

		public int getCount() {
			return groupID.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder. Binding the checked row also updates getGroupName
		 * and the drawer button label, so rendering the list has that side effect.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi
						.inflate(
								R.layout.custom_location_sharing_user_slider_drawer_list_row,
								parent, false);
				holder = new ViewHolder();
				holder.Title = (TextView) convertView
						.findViewById(R.id.location_sharing_user_slider_drawer_list_lable);
				holder.groupCheck = (ImageView) convertView
						.findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox);
				convertView.setTag(holder);
				convertView.setId(position);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Title.setText(groupName.get(position));
			if (groupStatus.get(position).equals("0")) {
				holder.groupCheck.setTag("false");
				holder.groupCheck
						.setImageResource(R.drawable.alert_contact_uncheck);
			} else if (groupStatus.get(position).equals("1")) {
				holder.groupCheck.setTag("true");
				holder.groupCheck
						.setImageResource(R.drawable.alert_contact_check);
				getGroupName = groupName.get(position);
				if (isDrawerOpen == true) {
					slideOpenButton.setText("Close");
				} else {
					slideOpenButton.setText(getGroupName);
				}
			}

			// Each bind attaches a new listener that captures this row's position. A tap only
			// sends the update; the check marks change once the server confirms in onPostExecute.
			holder.groupCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String getSelectedGroupID = "";
					try {
						// An out-of-range index is caught below, and the request then goes out
						// with an empty group ID.
						getSelectedGroupID = groupID.get(position);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					getSelectedPosition = position;
					// Update updateSubscribersGroup
					try {
						HashMap<String, String> mdataa = new HashMap<String, String>();
						mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
						mdataa.put("groupID", getSelectedGroupID);
						Asynctask_Executer threadd = new Asynctask_Executer(
								mdataa, AsynctaskEnum.UpdateSubscriberGroup);
						Utilities.startMyTask(threadd, ServerAPI.URL
								+ "subscriber/updateSubscribersGroup");
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView Title;
			ImageView groupCheck;
		}
	}

	// Load List
	public void loadList(String userId) {
		// Starts the first task of the chain for the given user.
		try {
			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", userId);
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.LoadingGroup);
			Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listSubscribersGroup");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function to load map. If map is not created it will create it for you
	 */
	private void setUpMapIfNeeded() {
		// getMap() returns null when the map is not yet available. mMap then stays null and
		// setUpMap is skipped; a later call would try again.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.location_sharing_map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Prepares the marker views, adds the user's own marker and moves the
	 * camera to the current location.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		// Inflates the three marker views. The member and idle views share one layout and differ
		// only in icon, and memberIcon ends up pointing at the idle view's image.
		try {
			memberMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.custom_map_marker_location_sharing_members,
							null);
			memberIcon = (ImageView) memberMarker
					.findViewById(R.id.location_sharing_custom_member_icon);
			memberIcon.setImageResource(R.drawable.ic_member_icon);
			
			idleMemberMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.custom_map_marker_location_sharing_members,
							null);
			memberIcon = (ImageView) idleMemberMarker
					.findViewById(R.id.location_sharing_custom_member_icon);
			memberIcon.setImageResource(R.drawable.ic_idle_member_icon);

			userMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_map_marker_location_sharing_user,
							null);
			userIcon = (ImageView) userMarker
					.findViewById(R.id.location_sharing_custom_user_icon);
			userIcon.setImageResource(R.drawable.ic_user_icon);

			// Initailly Current location for loggedin self
			try {				
				// The user's own marker is added only when both GPS strings are non-empty. Text
				// that can't be parsed is caught and no marker is added.
				if (!GpsUtilities.Latitude.equals("")
						&& !GpsUtilities.Longitude.equals("")) {
					customMarker = mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(Float
											.parseFloat(GpsUtilities.Latitude),
											Float.parseFloat(GpsUtilities.Longitude)))
							.title("from")
							.snippet("Description")
							.icon(BitmapDescriptorFactory
									.fromBitmap(createDrawableFromView(this, userMarker))));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			try {
				// Zooms to level 15 on the user's position. Empty GPS strings make parseFloat
				// throw, which is caught, and the camera stays where it was.
				CameraUpdate yourLocation = CameraUpdateFactory
						.newLatLngZoom(new LatLng(Float
								.parseFloat(GpsUtilities.Latitude),
								Float.parseFloat(GpsUtilities.Longitude)), 15);
				mMap.animateCamera(yourLocation);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag stays true while this screen is in the foreground. The receiver registered here
		// is unregistered in onPause, so the two must stay paired.
		GpsUtilities.isLocationSharingscreenrunning = true;
		// ++++++++ For receiving location updates ++++++++
		registerReceiver(receiver, new IntentFilter(NOTIFICATION));
	}

	@Override
	protected void onPause() {
		GpsUtilities.isLocationSharingscreenrunning = false;
		unregisterReceiver(receiver);
		super.onPause();

	}

	// ++++++++++++ For listener self location sharing ++++++++++++++

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast clears every marker, then redraws the user's marker at the new
			// position followed by the members. Member markers therefore refresh only when the
			// user's own location arrives.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				double latitude = 0, longitude = 0;
				try {
					latitude = bundle.getDouble("Latitude");
					longitude = bundle.getDouble("Longitude");
					try {
						// A null mMap throws here, and the exception is caught below without
						// drawing anything.
						mMap.clear();
						customMarker = mMap.addMarker(new MarkerOptions()
								.position(new LatLng(latitude, longitude))
								.title("from")
								.snippet("Description")
								.icon(BitmapDescriptorFactory
										.fromBitmap(createDrawableFromView(
												LocationSharing.this,
												userMarker))));
						// ++++++++++ Markers for Location Sharing Members ++++++++++++++
						if (isMemberLocationParsed) {
							for (int i = 0; i < SubscriberID.size(); i++) {
									// Unlike the geocoding pass, this needs both coordinate
									// strings to be longer than four characters.
									if (CurrentLongi.get(i).length() > 4
											&& CurrentLat.get(i).length() > 4) {
										double latitudee = 0, longitudee = 0;
										try {
											latitudee = Double.parseDouble(CurrentLat.get(i));
											longitudee = Double.parseDouble(CurrentLongi.get(i));
										} catch (NumberFormatException ne) {
											ne.printStackTrace();
										}
										catch (Exception ne) {
											ne.printStackTrace();
										}
										// A member is drawn only when view_my_location is "enable"
										// and sub_location_sharing is "1". IdleStatus then picks
										// the idle or the normal icon.
										if (ViewMyLocation.get(i).equals("enable")) {
											if (SubLocationSharing.get(i).equals("1")) {
												if(IdleStatus.get(i).equals("true")) {
													// The title is set to the subscriber ID so the info
													// window handlers can find the member's index.
													memberMarkerIcon = mMap.addMarker(new MarkerOptions()
													.position(new LatLng(latitudee, longitudee))
													.title(SubscriberID.get(i))
													.snippet("Description")
													.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(LocationSharing.this,
																idleMemberMarker))));
												} else {
													memberMarkerIcon = mMap.addMarker(new MarkerOptions()
													.position(new LatLng(latitudee, longitudee))
													.title(SubscriberID.get(i))
													.snippet("Description")
													.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(LocationSharing.this,
																memberMarker))));
												}	
											}
										}
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// +++++++++++++++++++++++++++++++++++++++++++++++++++++

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public String parseGoogleGeocoder() {
		// Empty or unparseable GPS strings make Double.valueOf throw NumberFormatException, which
		// is not caught here.
		double latValue = Double.valueOf(GpsUtilities.Latitude);
		double longiValue = Double.valueOf(GpsUtilities.Longitude);
		Geocoder myLocation = new Geocoder(getApplicationContext(), Locale.getDefault());
		String resultValue = "";
		List<Address> myList;
		try {
			// Asks the platform Geocoder for one result and joins its first three address lines
			// with commas. With no result or an IOException, the method returns "".
			myList = myLocation.getFromLocation(latValue, longiValue, 1);
			if (myList != null && myList.size() > 0) {
				Address address = myList.get(0);
				resultValue = address.getAddressLine(0) + "," + address.getAddressLine(1)
					+ "," + address.getAddressLine(2);
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultValue;
	}

	/**
	 * Empties every per-subscriber list, IdleStatus and both view lists. addressList and the group
	 * lists are cleared elsewhere.
	 */
	public void clearArray() {
		SubscriberID.clear();
		FirstName.clear();
		LastName.clear();
		MobileNumber.clear();
		EmailAddress.clear();
		ProfilePic.clear();
		CurrentLongi.clear();
		CurrentLat.clear();
		UserGendratedAlert.clear();
		UserProxmitiyAlert.clear();
		SubscriberPic.clear();
		SubscriberFirstName.clear();
		SubscriberLastName.clear();
		SubLocationSharing.clear();
		SubscriberStatus.clear();
		LastCheckinDate.clear();
		LastCheckinTime.clear();
		LastCheckinTime12Hrs.clear();
		LastCheckinTime24Hrs.clear();
		MobileNumberCheck.clear();
		MyLocationSharing.clear();
		NumberType.clear();
		ViewMyLocation.clear();
		IdleStatus.clear();
		viewMeCheckList.clear();
		viewCheckList.clear();
	}

	// ++++++++++++++ Create custom marker +++++++++++++++
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context is cast to Activity to read the screen size, so any other kind of Context
		// throws ClassCastException.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts are passed as measure specs. Their mode bits are zero, so they read
		// as UNSPECIFIED, and the wrap_content view measures to its natural size. The bitmap takes
		// that measured size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// ++++++++++++++++ To handle Device back button ++++++++++++++
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen and finishes this one, with the backward transition when the
		// shared animation flag is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(LocationSharing.this, AlertHomeActivity.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(
						UserInfo.IN_ANIMATION_BACKWARD,
						UserInfo.OUT_ANIMATION_BACKWARD);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
