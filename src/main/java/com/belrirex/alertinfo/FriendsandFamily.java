/*
 * Shows the signed-in user's emergency contacts as a list and lets the user open received
 * requests, add a contact, resend an invite, or return home. onCreate posts the user ID to the
 * subscriber list endpoint through Asynctask_Executer. When the list reply arrives, onPostExecute
 * fills the static parallel lists and sets ImageAdapterList, then starts a second post whose reply
 * sets the received-request badge. Entry i of every list describes the same subscriber, and the
 * adapter and click handlers read them by row position. A broadcast receiver, registered only
 * between onResume and onPause, raises the badge count when a request arrives.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.tutorial.ContactScreenTutorial;
import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the received-requests row, the add-member row and the
 * home image, and onClick picks the action by view id.
 */
public class FriendsandFamily extends Activity implements View.OnClickListener {

	TableRow receivcedRequestBtn, addNewBtn;
	ListView ListofNewMember;
	ImageView homeBtn;

	/** FOR IMAGE LOADER **/

	DisplayImageOptions options;
	protected ImageLoader imageLoader; // Declaring ImageLoader variable.
	private ProgressDialog dialog;

	/********** CLASS ENUMARATION **************/
	public enum AsynctaskEnum {
		/**
		 * Selects which request a shared Asynctask_Executer sends and which branch of
		 * onPostExecute parses the reply; only ResendInvite shows a progress dialog.
		 */
		GettingSubscriberList, GettingBadgeValue, ResendInvite
	}

	/********** GETTING SUBSCRIBER LIST DECLARATION *******************/

	static ArrayList<String> SubscriberID = new ArrayList<String>();
	/**
	 * These lists are filled together, one entry per subscriber in reply order, and clearArray
	 * must empty every one before a refill or the indexes drift apart; being static, they belong
	 * to the class rather than to one activity instance.
	 */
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

	/********* FOR RECEIVED REQUESTS *******************/

	TextView receivedRequestBadge;
	/**
	 * The receiver is registered for this action, so only broadcasts sent with this exact action
	 * string reach it.
	 */
	private String NOTIFICATION = "com.belrirex.alertinfo.requestcount";
	protected Animation shake_anim;
	/**
	 * Holds the badge value the receiver last computed, so onAnimationEnd can write the same
	 * number back.
	 */
	int count = 0;

	/********** SAVE CONTACT FRESH STATUS ************/
	String getContactsFreshStatus = "";
	/**
	 * Preferences file that holds the flag read into getContactsFreshStatus.
	 */
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firends_and_family);
		/** AppsFlyer **/
		AppsFlyerLib.sendTracking(this);

		/********* INIT IMAGE LOADER *********/

		UILApplication.initImageLoader(this);
		imageLoader = ImageLoader.getInstance(); // Initializing the ImageLoader

		// Loading, empty-URI and failed images all use the same placeholder; RGB_565 stores 2
		// bytes per pixel instead of the 4 of ARGB_8888, halving the memory for each cached photo.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.alert_ic_no_img) // resource
																									// or
																									// drawable
				.showImageForEmptyUri(R.drawable.alert_ic_no_img) // resource or
																	// drawable
				.showImageOnFail(R.drawable.alert_ic_no_img) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		/*********************** FIND VIEW ID ****************************/

		/********** FOR RECEIVED REQUESTS *******************/
		receivedRequestBadge = (TextView) findViewById(R.id.friends_and_family_received_request_badge);
		// The badge stays hidden until the count reply or a broadcast makes it visible.
		receivedRequestBadge.setVisibility(View.INVISIBLE);

		receivcedRequestBtn = (TableRow) findViewById(R.id.friends_and_family_received_requests);
		addNewBtn = (TableRow) findViewById(R.id.friends_and_family_add_new_member);
		homeBtn = (ImageView) findViewById(R.id.friends_and_family_home_btn);

		ListofNewMember = (ListView) findViewById(R.id.friends_and_family_list_of_member);

		receivcedRequestBtn.setOnClickListener(this);
		addNewBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);

		try {

			HashMap<String, String> mdataa = new HashMap<String, String>();

			mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));

			// First of two chained requests: the badge-count request is started only from this
			// task's onPostExecute, so the badge waits for the list reply.
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingSubscriberList);

			// doInBackground posts mData to its params[0], which is the URL passed here.
			Utilities.startMyTask(
					threadd,
					ServerAPI.URL + "subscriber/listSubscribers");

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/********** ON ITEM CLICK *************/

		ListofNewMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row taps are handled by the tab listener set in getView, so this list-level handler
			// does nothing.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});

		/*********** SAVE CONTACT FRESH STATUS **************/
		try {

			// When the key is absent getContactsFreshStatus stays empty, so Add New keeps opening
			// the tutorial until the stored string is exactly "true".
			sharedpreferences = getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE);

			if (sharedpreferences.contains("contacts_fresh_loading_passed")) {

				getContactsFreshStatus = sharedpreferences.getString("contacts_fresh_loading_passed", "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_and_family_received_requests:
			// The test reads the badge text, not its visibility, so a hidden badge still opens the
			// requests screen unless its text is "0".
			if (!receivedRequestBadge.getText().toString().equals("0")) {
				Intent mov = new Intent(FriendsandFamily.this, FriendsandFamilyReceivedrequest.class);

				startActivity(mov);
				finish();

			} else {
				Toast.makeText(getApplicationContext(), "Right now you don't have any requests!", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.friends_and_family_add_new_member:
			/************ SAVE CONTACT FRESH STATUS **************/
			if (getContactsFreshStatus.equals("true")) {
				// A "true" flag skips the tutorial and opens the local contact list directly.
				Intent mov = new Intent(FriendsandFamily.this, ContactListLocal.class);

				startActivity(mov);
				finish();

			} else {
				Intent mov = new Intent(FriendsandFamily.this, ContactScreenTutorial.class);

				startActivity(mov);
				finish();

				// Called after startActivity and finish so the transition applies to this switch
				// of screens.
				overridePendingTransition(UserInfo.IN_ANIMATION, UserInfo.OUT_ANIMATION);
			}

			break;

		case R.id.friends_and_family_home_btn:

			// New users go to the slider, told through the "from" extra which screen they came
			// from; others go home, animated only when NavigateAnimationState is set.
			if (UserInfo.isNewUser) {
				Intent move = new Intent(FriendsandFamily.this, MainSlider.class);
				move.putExtra("from", "FriendsandFamily");
				startActivity(move);
				finish();

				overridePendingTransition(UserInfo.SLIDEIN_ANIMATION_FORWARD, UserInfo.SLIDEOUT_ANIMATION_FORWARD);
			} else {
				Intent mov = new Intent(FriendsandFamily.this, AlertHomeActivity.class);
				startActivity(mov);
				finish();
				if (UserInfo.NavigateAnimationState) {
					overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
							UserInfo.OUT_ANIMATION_FROM_BOTTOM);
				}
			}
			break;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The receiver is live only while this screen is in the foreground; broadcasts sent while
		// it is paused never reach it.
		registerReceiver(receiver, new IntentFilter(NOTIFICATION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);

	}

	/******** FOR RECEIVED REQUESTS BROADCAST RECEIVER *************/

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast without extras is ignored entirely.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {

				try {

					// The badge is shown for any broadcast with extras, even when requestReceived
					// is not "true".
					receivedRequestBadge.setVisibility(View.VISIBLE);

					// A bundle without requestReceived yields null here; the resulting
					// NullPointerException is caught below, leaving the badge shown but with its
					// count unchanged.
					if (bundle.getString("requestReceived").equals("true")) {
						// The badge text must be a plain integer; the increment is written back
						// at once, so a second broadcast during the shake reads the new value.
						count = Integer.valueOf(receivedRequestBadge.getText().toString());
						count++;
						receivedRequestBadge.setText("" + count);

						// The shake animation is loaded again for each broadcast. Example: badge
						// "2" becomes count 3, text "3" is set at once and set again when the
						// shake ends.
						shake_anim = AnimationUtils.loadAnimation(FriendsandFamily.this, R.anim.shake);
						shake_anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								receivedRequestBadge.setText("" + count);
							}
						});
						receivedRequestBadge.startAnimation(shake_anim);

					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	/***** SUBSCRIBER LIST / BADGE COUNT / RESEND INVITE ASYNC TASK CLASS ************/

	class Asynctask_Executer extends AsyncTask<String, Void, String> {

		/**
		 * Stays null when the post throws; that null reaches onPostExecute, where parsing it fails
		 * into one of its catch blocks.
		 */
		private String res; // Result/Respond from server webservices
		private HashMap<String, String> mData; // Data to be send
		private AsynctaskEnum asynctaskEnum;

		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a resend blocks the screen with a progress dialog, kept in the activity's
			// dialog field so onPostExecute can dismiss it.
			switch (asynctaskEnum) {
			case GettingSubscriberList:
				break;
			case GettingBadgeValue:
				break;
			case ResendInvite:
				dialog = ProgressDialog.show(FriendsandFamily.this, "", "Sending..");
				break;

			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Runs off the UI thread; any exception is only logged and res keeps its current
				// value.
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
			super.onPostExecute(result);

			try {
				// Only the resend shows the dialog, so only the resend dismisses it; the list and
				// badge requests leave a running resend's dialog showing.
				if (dialog != null && asynctaskEnum == AsynctaskEnum.ResendInvite) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (asynctaskEnum) {
			case GettingSubscriberList:
				try {

					// Expects {"Response":{"list":[...]}} with every key read below present in
					// each item; a missing key throws JSONException, which is logged without a
					// toast.
					JSONObject jsonObj = new JSONObject(result);

					if (jsonObj != null) {

						JSONArray jsonArrayList = jsonObj.getJSONObject("Response").getJSONArray("list");

						// This local count is the number of subscribers in the reply and hides the
						// activity's badge count field.
						int count = jsonArrayList.length();

						// Clearing before the loop keeps a reload from appending a second copy of
						// every subscriber.
						if (SubscriberID != null) {
							clearArray();
						}
						for (int i = 0; i < count; i++) {
							JSONObject response1 = jsonArrayList.getJSONObject(i);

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

							// A new adapter is set on each pass; getCount reads
							// SubscriberID.size(), so after the last pass the list shows every
							// row. With an empty list the loop never runs and no adapter is set
							// here.
							ImageAdapterList myAdapter = new ImageAdapterList(getApplicationContext());

							ListofNewMember.setAdapter(myAdapter);

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				}

				/*********** RECEIVED REQUEST COUNT ASYNC TASK *********/

				try {

					// Sent outside the try above, so the count request starts even when parsing
					// the list failed.
					HashMap<String, String> mdataa = new HashMap<String, String>();

					mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));

					mdataa.put("count", "1");

					Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingBadgeValue);

					// Second request of the chain; its reply is handled by the GettingBadgeValue
					// branch.
					Utilities.startMyTask(
							threadd,
							ServerAPI.URL + "subscriber/subscriberRequestList");

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case GettingBadgeValue:
				try {

					JSONObject jsonObj = new JSONObject(result);

					if (jsonObj != null) {

						// The count is read as a string: "0" hides the badge, and any other value
						// is shown as it arrives.
						String getCount = jsonObj.getJSONObject("Response").getString("count");

						if (getCount.equals("0")) {
							receivedRequestBadge.setVisibility(View.INVISIBLE);
						} else {
							receivedRequestBadge.setVisibility(View.VISIBLE);
							receivedRequestBadge.setText(getCount);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case ResendInvite:
				try {

					JSONObject jsonObj = new JSONObject(result);

					if (jsonObj != null) {

						// A header status of "1" means success and shows nothing; any other status
						// shows the failure toast.
						if (!jsonObj.getJSONObject("header").getString("status").equals("1")) {
							Toast.makeText(getApplicationContext(), "Resend notification failed!",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please refresh & try again", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}

		}

	}

	/********** LOADING THE FRIEND AND FAMILY LIST ********************/

	public class ImageAdapterList extends BaseAdapter {
		/**
		 * Position of the previously built row, used to pick the animation direction.
		 */
		int lastposition = 0;

		private Context context;

		public ImageAdapterList(Context c) {
			this.context = c;
		}

		@Override
		public int getCount() {
			// One row per subscriber
			return SubscriberID.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View gridView;

			// A new row is inflated on every call and convertView is not reused, so nothing from
			// an earlier row carries over.
			gridView = getLayoutInflater().inflate(R.layout.friends_and_family_adapter_item, null);

			ImageView indicator, proPic;
			TextView name;
			FrameLayout tab;
			indicator = (ImageView) gridView.findViewById(R.id.friends_and_family_adapter_indicator);
			proPic = (ImageView) gridView.findViewById(R.id.friends_and_family_adapter_profile_image);
			name = (TextView) gridView.findViewById(R.id.friends_and_family_adapter_name);
			name.setSelected(true);
			tab = (FrameLayout) gridView.findViewById(R.id.friends_and_family_adapter_tab);

			/**************** SET FIRST NAME AND LAST NAME *********/

			try {

				// When both subscriber names are empty the row falls back to FirstName and
				// LastName. Either way the literal "null" counts as missing: a missing first name
				// becomes "No Name" and a missing last name becomes "". Example: "Ann" and "null"
				// give "Ann ", which then goes through doSuffixBold.
				if (SubscriberFirstName.get(position).equals("") && SubscriberLastName.get(position).equals("")) {

					String getFirstname = FirstName.get(position);
					String getLastname = LastName.get(position);

					if (getFirstname.equals("") || getFirstname.equalsIgnoreCase("null") || getFirstname == null) {
						getFirstname = "No Name";
					}

					if (getLastname.equals("") || getLastname.equalsIgnoreCase("null") || getLastname == null) {
						getLastname = "";
					}

					String getString = getFirstname + " " + getLastname;

					getString = Utilities.doSuffixBold(getString);

					if (getString.equals("") || getString.equalsIgnoreCase("null") || getString == null) {
						getString = "No Name";
					}

					// Html.fromHtml renders whatever markup doSuffixBold put in the string.
					name.setText(Html.fromHtml(getString));

				} else {

					String getFirstname = SubscriberFirstName.get(position);
					String getLastname = SubscriberLastName.get(position);

					if (getFirstname.equals("") || getFirstname.equalsIgnoreCase("null") || getFirstname == null) {
						getFirstname = "No Name";
					}

					if (getLastname.equals("") || getLastname.equalsIgnoreCase("null") || getLastname == null) {
						getLastname = "";
					}

					String getString = getFirstname + " " + getLastname;

					getString = Utilities.doSuffixBold(getString);

					if (getString.equals("") || getString.equalsIgnoreCase("null") || getString == null) {
						getString = "No Name";
					}

					name.setText(Html.fromHtml(getString));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// A "valid" number with status "red" shows the red indicator and the tap-to-resend
				// image; "green" shows the green indicator and the profile photo; any other status
				// leaves the layout's images. A number that is not "valid" always shows red with
				// the resend image.
				if (MobileNumberCheck.get(position).equals("valid")) {

					if (SubscriberStatus.get(position).equals("red")) {

						indicator.setImageResource(R.drawable.alert_subscriber_red);

						proPic.setImageResource(R.drawable.alert_ic_tap_to_resend);

					} else if (SubscriberStatus.get(position).equals("green")) {
						// For green rows this replaces the formatted name with the plain first and
						// last name, without the "null" checks or doSuffixBold.
						name.setText(FirstName.get(position) + " " + LastName.get(position));

						indicator.setImageResource(R.drawable.alert_subscriber_green);

						try {
							imageLoader.displayImage(ProfilePic.get(position), proPic,
									options);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				} else {
					indicator.setImageResource(R.drawable.alert_subscriber_red);
					proPic.setImageResource(R.drawable.alert_ic_tap_to_resend);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			proPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the status is checked, so a row drawn red because its number is not
					// "valid" opens the resend dialog only if its status is also "red".
					if (SubscriberStatus.get(position).equals("red")) {

						// The dialog always uses the subscriber names, even when the row shows the
						// fallback names.
						openAlert(SubscriberFirstName.get(position) + " " + SubscriberLastName.get(position),
								SubscriberID.get(position));
					}

				}
			});

			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// Only the row position travels in the intent, and this activity finishes.
						Intent mov = new Intent(FriendsandFamily.this, FriendsandFamilyDisplay.class);
						mov.putExtra("position", position);
						startActivity(mov);
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			try {

				// Rows animate only while anim_status is 0. Moving to an equal or higher position
				// uses pump_bottom, a lower one uses pump_top: with lastposition 4, row 5 pumps
				// from the bottom and a later row 3 from the top. The duration is forced to 500
				// ms.
				if (UserInfo.anim_status == 0) {
					Animation animation;
					if (position >= lastposition)
						animation = AnimationUtils.loadAnimation(context, R.anim.pump_bottom);
					else
						animation = AnimationUtils.loadAnimation(context, R.anim.pump_top);
					lastposition = position;

					animation.setDuration(500);
					gridView.startAnimation(animation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return gridView;
		}

	}

	/**************
	 * 
	 * RESEND INVITE ALERT
	 * 
	 **************/

	private void openAlert(final String senderName, final String getSubscriberID) {

		// The confirmation is not cancelable, so the user must press Send or Cancel.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FriendsandFamily.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		// set title

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("Reinvite Emergency Contact");

		// set dialog message
		alertDialogBuilder.setMessage("Confirm you want to resend an emergency contact invitation to " + senderName
				+ "?");

		alertDialogBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// This dialog parameter hides the activity's progress dialog field; it is the
				// confirmation, closed before the resend task shows "Sending..".
				dialog.cancel();

				try {

					HashMap<String, String> mdataa = new HashMap<String, String>();

					mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
					mdataa.put("subscriberID", getSubscriberID);

					Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.ResendInvite);

					Utilities.startMyTask(
							threadd,
							ServerAPI.URL + "subscriber/reInviteSubscriber");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The window exists only after create, so the animation style is set between create and
		// show.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		// show it
		alertDialog.show();

	}

	/***** CLEARING ARRAY LIST *******************/

	public void clearArray() {

		// Every parallel list is cleared here, so a list added to the parser must be added here as
		// well.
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
	}

	/** Activity Back button **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the home button's routing but uses the backward animations.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (UserInfo.isNewUser) {
				Intent move = new Intent(FriendsandFamily.this, MainSlider.class);
				move.putExtra("from", "FriendsandFamily");
				startActivity(move);
				finish();

				overridePendingTransition(UserInfo.SLIDEIN_ANIMATION_FORWARD, UserInfo.SLIDEOUT_ANIMATION_FORWARD);
			} else {
				Intent mov = new Intent(FriendsandFamily.this, AlertHomeActivity.class);
				startActivity(mov);
				finish();
				if (UserInfo.NavigateAnimationState) {
					overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
				}
			}
		}

		// The default handling still runs after this activity has already called finish.
		return super.onKeyDown(keyCode, event);
	}

}
