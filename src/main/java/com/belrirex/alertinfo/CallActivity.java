/*
 * Runs a screen with two slide-to-call controls, one medical and one safety, plus a sliding drawer
 * that lists the user's contact groups. Pressing either slider posts the current coordinates as a
 * check-in. Releasing it near either screen edge calls callAlert, which shows a four-second
 * countdown dialog that places a phone call when it finishes. At the same time Addressfun looks up
 * a street address and sendAlert posts the alert. Tapping a group in the drawer takes a second
 * chain: an address lookup (Getaddress), then a group alert post (SendGroupAlert). The chains
 * share the static coordinates in GpsUtilities and the activity fields getTypeGlobally, Address,
 * group_id and group_name, so these fields must be set before the task that reads them runs.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.modelclass.Locationsharing_drawer_model;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.GcmUtilities;
import com.belrirex.utilities.GpsUtilities;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.belrirex.utilities.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends Activity implements LocationListener {

	private ImageView medicalSlideImage, safetySlideImage, GotoNextScreen;
	private LinearLayout medicalLayout, safetyLayout;
	/**
	 * Finger positions in raw screen pixels, plus the horizontal offset between the press point
	 * and the pressed slider's centre; both touch listeners write these same fields.
	 */
	protected float downX, downY, moveX, moveY, upX, upY, difference;
	protected int slideImage_top, slideImage_bottom, slideImage_Left, slideImage_right, center_point, imageHEIGHT, imageWIDTH;
	/**
	 * Static, so they keep the bounds from the last ACTION_DOWN on either slider across instances
	 * of this activity, and they are 0 before any press; onResume lays both sliders out at this
	 * rectangle.
	 */
	static int medicalSlideImage_top, medicalSlideImage_bottom, medicalSlideImage_Left, medicalSlideImage_right;
	/**
	 * Sliders stay this many pixels away from each screen edge. Screenwidth is filled by
	 * getDisplayPixels before any touch can happen.
	 */
	private int rightmarginMED = 50, Screenwidth;
	protected Typeface typFace;
	protected Animation rotate_anim;
	/**
	 * touched_right records whether the press landed right of the slider's centre; the move and
	 * release maths subtract or add difference depending on it.
	 */
	protected boolean touched_right, showRIGHTtoast = true, showLEFTtoast = true;
	TextView Medical_title, Medical_number, Safety_title, Safety_number;
	protected String UserID;
	AlertDialog alertDialog;
	Animation myAnimation;
	CountDownTimer count;
	private String[] mCountries;
	String countryNameFormArray, countryPoliceNumberFromArray, countryMedicalNumberFromArray;
//===============================================================call group alert declaration
	Button call_slideOpenButton;
	SlidingDrawer call_slidingDrawer;
	ListView call_groupList;
	private CustomAdapterList adapter;
	/**
	 * Stays "" unless the "org_id" preference exists; sendAlert only sends it when it is not "",
	 * "null" or "Unknown".
	 */
	String getOrganizationID="",getCountryOfUserLiving="";
	/**
	 * Alert type ("medical" or "safety") that Addressfun stores before the GettingAddress lookup,
	 * read later by sendAlert once the address comes back.
	 */
	String getTypeGlobally;
	TextView addEmegContact, learnMore;
	LinearLayout groupListParent;
	TableRow createGroup;
	/**
	 * One progress dialog shared by every Asynctask_Executer; each onPostExecute dismisses
	 * whatever dialog is stored here, whichever task showed it.
	 */
	public ProgressDialog dialog;
	ConnectionDetector cd;
	LocationManager mLocationmanager;
	/**
	 * isGPSOn and isNetworkLocationOn are refreshed only in onResume, and Addressfun decides on
	 * them.
	 */
	boolean isLocationServiceOn = false, isGPSOn = false, isNetworkLocationOn = false;
	boolean isDrawerOpen = false;
	boolean isTimerStarted = false;
	/**
	 * Countdown of 4000 ms with a tick every 1000 ms, used by openAlert for the mycounter timer.
	 */
	long startTime = 4 * 1000,intervel = 1 * 1000;
	/**
	 * Filled from the "operator|type" string in onCreate; if that parse fails both stay "", and
	 * getNetType is sent as "" with each alert.
	 */
	String getOperator = "", getNetType = "";
	TextView timer;
//===============================================================call group alert declaration
	private ArrayList<Locationsharing_drawer_model> ary = new ArrayList<Locationsharing_drawer_model>();
	/**
	 * Static group ids and names at matching indexes, replaced whole on each group list response;
	 * CustomAdapterList reads them directly by position.
	 */
	static ArrayList<String> id = new ArrayList<String>();
	static ArrayList<String> name = new ArrayList<String>();
//===============================================================call group alert declaration
	String Address = "",group_id = "",group_name="";
	AlertDialogManager alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		UserInfo.isCallActivity = true;
		// The fused location service is stopped while this screen is shown, and again in onPause.
		Intent serviceIntent = new Intent(CallActivity.this, FusedService.class);
		stopService(serviceIntent);
		// inti must run first because it looks up the views the listeners below attach to.
		// initTypeFace must run before the setText calls because it looks up Medical_number and
		// Safety_number.
		inti();
		getDisplayPixels();
		initTypeFace();
		mCountries = getApplicationContext().getResources().getStringArray(R.array.country_formatt);
		// Sorted in place so entries appear in natural String order.
		Arrays.sort(mCountries);
		mLocationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
		UserID = SharedPreferenceInfo.getUserID(CallActivity.this);
		// Every key is read only if present, so a missing emergency or medical number stays null
		// and the label shows "slide to call " with no number.
		SharedPreferences sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		if (sharedpreferences.contains("org_id")) {
			getOrganizationID = sharedpreferences.getString("org_id", "");
		}
		String currentShowingCountryTxtCode = "";
		if (sharedpreferences.contains("current_country_code")) {
			currentShowingCountryTxtCode = sharedpreferences.getString("current_country_code", "");
			Log.i("Current Showing Country Text Code", currentShowingCountryTxtCode);
		}
		if (sharedpreferences.contains("current_emergency_number")) {
			countryPoliceNumberFromArray = sharedpreferences.getString("current_emergency_number", "");
		}
		if (sharedpreferences.contains("current_medical_number")) {
			countryMedicalNumberFromArray = sharedpreferences.getString("current_medical_number", "");
		}
		// A stored text value of "null" is treated the same as a missing number.
		if (countryMedicalNumberFromArray != null && !countryMedicalNumberFromArray.equals("null")) {
			Medical_number.setText("slide to call " + countryMedicalNumberFromArray);
		} else {
			Medical_number.setText("slide to call ");
		}
		if (countryPoliceNumberFromArray != null && !countryPoliceNumberFromArray.equals("null")) {
			Safety_number.setText("slide to call " + countryPoliceNumberFromArray);
		} else {
			Safety_number.setText("slide to call ");
		}
//=======================================Checking of lat/long values
		if (!hasLocationFix()) {
			Toast.makeText(getApplicationContext(), "Cannot get your location. Please turn on your location service", Toast.LENGTH_LONG).show();
			medicalSlideImage.setEnabled(false);
			safetySlideImage.setEnabled(false);
		} else {
			medicalSlideImage.setEnabled(true);
			safetySlideImage.setEnabled(true);
		}
		try {
			// Expects "operator|type": "A|4G" gives operator "A" and type "4G". A string with no
			// '|' throws ArrayIndexOutOfBoundsException after getOperator is set, so getNetType
			// stays "".
			String[] Split = Utilities.getNetworkType(CallActivity.this).split("\\|");
			getOperator = Split[0];
			getNetType = Split[1];
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
//======================================disables the slide buttons while the group drawer is open
		call_slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				call_slideOpenButton.setText("Close");
				// isDrawerOpen records the drawer state, and the sliders are locked so a drag
				// cannot start while the group list covers them.
				isDrawerOpen = true;
				medicalSlideImage.setEnabled(false);
				safetySlideImage.setEnabled(false);
			}
		});
//======================================re-enables the slide buttons when the group drawer closes, if there is a location fix
		call_slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			public void onDrawerClosed() {
				call_slideOpenButton.setText("EMERGENCY CONTACT ALERTS");
				isDrawerOpen = false;
				// hasLocationFix is checked again here, so closing the drawer does not enable the
				// sliders when there is no fix.
				medicalSlideImage.setEnabled(hasLocationFix());
				safetySlideImage.setEnabled(hasLocationFix());
			}
		});
//======================================will open the Emergency Contact Screen
		addEmegContact.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent mov = new Intent(CallActivity.this, FriendsandFamily.class);
				startActivity(mov);
				// This screen is finished, so coming back from the contacts screen builds it again
				// and reloads the group list.
				finish();
			}
		});
//======================================will open EC "Learn More" web link
		learnMore.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String getLink = "http://help-portal.example/support/";
				Intent move = new Intent(Intent.ACTION_VIEW);
				move.setData(Uri.parse(getLink));
				startActivity(move);
			}
		});

		// Registering a listener makes this view clickable, so taps on the list's background are
		// consumed here and do nothing.
		groupListParent.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

			}
		});
//======================================will open create group activity screen
		createGroup.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent mov = new Intent(CallActivity.this, LocationSharingCreateNewGroup.class);
				startActivity(mov);
				finish();
			}
		});
//=======================================will start touching/sliding the medicalSlideImage to call the medicalNumber
		medicalSlideImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Each press posts a check-in with the current coordinates before any drag,
					// whether or not the drag ends in an alert.
					HashMap<String, String> mData = new HashMap<String, String>();
					mData.put("latitude", GpsUtilities.Latitude);
					mData.put("longitude", GpsUtilities.Longitude);
					mData.put("deviceToken", GcmUtilities.deviceToken);
					mData.put("userID", UserInfo.User_ID);
					Asynctask_Exe thread = new Asynctask_Exe(mData, AsynctaskEnum.SendCheckin);
					Utilities.startMyTask(thread, ServerAPI.URL + "user/insertUserLocation");
					medicalLayout.setBackgroundColor(Color.YELLOW);
					downX = event.getRawX();
					downY = event.getRawY();
					medicalSlideImage_top = medicalSlideImage.getTop();
					medicalSlideImage_bottom = medicalSlideImage.getBottom();
					medicalSlideImage_Left = medicalSlideImage.getLeft();
					medicalSlideImage_right = medicalSlideImage.getRight();
					slideImage_top = medicalSlideImage.getTop();
					slideImage_bottom = medicalSlideImage.getBottom();
					slideImage_Left = medicalSlideImage.getLeft();
					slideImage_right = medicalSlideImage.getRight();
					// Horizontal centre of the slider from its parent-relative bounds; difference
					// keeps the gap to the finger so the image does not jump under it. Example:
					// left 100, right 300 gives centre 200, and a press at 230 gives difference 30
					// with touched_right true.
					center_point = (slideImage_right + slideImage_Left) / 2;
					if (center_point < downX) {
						difference = downX - center_point;
						touched_right = true;
					} else {
						difference = center_point - downX;
						touched_right = false;
					}
					Log.e("downX", "downX : " + downX);
					Log.e("slideImage_Left", "slideImage_Left : " + slideImage_Left);
					Log.e("slideImage_right", "slideImage_right : " + slideImage_right);
					Log.e("center_point", "center_point : " + center_point);
					Log.e("difference", "difference : " + difference);
					// Width and height are taken at press time because the move and release limits
					// depend on the current size.
					imageWIDTH = medicalSlideImage.getWidth();
					imageHEIGHT = medicalSlideImage.getHeight();
					// Only one slider can be dragged at a time; the other is re-enabled on
					// ACTION_UP or ACTION_CANCEL.
					safetySlideImage.setEnabled(false);
					break;
				}
				// keep the image inside the screen margins while it is dragged
				case MotionEvent.ACTION_MOVE: {
					moveX = event.getRawX();
					moveY = event.getRawY();
					if (touched_right) {
						// The image centre is moveX - difference. Example: Screenwidth 1080, width
						// 200, margin 50 puts the right limit at 930. With difference 20 and moveX
						// 1000 the centre would be 980, so moveX is set to 950, giving left 830
						// and right 1030, which is 50 px from the edge.
						if (moveX - difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							moveX = Screenwidth - imageWIDTH / 2 + difference - rightmarginMED;
						}
						// Left limit of the centre is half the width plus the margin; with width
						// 200 and margin 50 the centre cannot go below 150.
						if (moveX - difference <= imageWIDTH / 2 + rightmarginMED) {
							moveX = (imageWIDTH / 2) + 0 + difference + rightmarginMED;
						}
						// Only the horizontal position changes; top and bottom keep the values
						// taken at press time.
						medicalSlideImage.layout((int) (moveX - imageWIDTH / 2 - difference), slideImage_top, (int) (moveX + imageWIDTH / 2 - difference), slideImage_bottom);
					} else {
						// Mirror of the branch above for a press left of the centre: the centre is
						// moveX + difference, so the offset has the opposite sign.
						if (moveX + difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							moveX = Screenwidth - imageWIDTH / 2 - difference - rightmarginMED;
							// showRIGHTtoast is cleared once the slider reaches the right limit
							// and is set back to true on release.
							showRIGHTtoast = false;
						}
						if (moveX + difference <= imageWIDTH / 2 + rightmarginMED) {
							moveX = (imageWIDTH / 2) + 0 - difference + rightmarginMED;
						}
						medicalSlideImage.layout((int) (moveX - imageWIDTH / 2 + difference), slideImage_top, (int) (moveX + imageWIDTH / 2 + difference), slideImage_bottom);
					}
					break;
				}
				// released at either edge: start the alert
				case MotionEvent.ACTION_UP: {
					upX = event.getRawX();
					upY = event.getRawY();
					showRIGHTtoast = true;
					showLEFTtoast = true;
					// An alert fires only if the released centre is at or past either limit; with
					// the numbers above that means a centre of 930 or more, or 150 or less.
					if (touched_right) {
						if (upX - difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							callAlert("medical");
						}
						if (upX - difference <= imageWIDTH / 2 + rightmarginMED) {
							callAlert("medical");
						}
					} else {
						if (upX + difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							callAlert("medical");
						}
						if (upX + difference <= imageWIDTH / 2 + rightmarginMED) {
							callAlert("medical");
						}
					}
					// The other slider is unlocked and this one snaps back to its press-time
					// bounds whether or not an alert fired.
					safetySlideImage.setEnabled(true);
					medicalLayout.setBackgroundColor(Color.parseColor("#00000000"));
					medicalSlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
					break;
				}
				// a cancelled drag puts the image back and re-enables the other slider, without an alert
				case MotionEvent.ACTION_CANCEL: {
					safetySlideImage.setEnabled(true);
					medicalLayout.setBackgroundColor(Color.parseColor("#00000000"));
					medicalSlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
					break;
				}
				// Returning false for other actions leaves them to the view; the handled actions
				// return true so the view keeps receiving this gesture.
				default:
					return false;
				}
				return true;
			}
		});
//=======================================will start touching/sliding the safetySlideImage to call the SafetyNumber	
		safetySlideImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Same as the medical slider, with the roles of the two sliders swapped.
				case MotionEvent.ACTION_DOWN: {
					HashMap<String, String> mData = new HashMap<String, String>();
					mData.put("latitude", GpsUtilities.Latitude);
					mData.put("longitude", GpsUtilities.Longitude);
					mData.put("deviceToken", GcmUtilities.deviceToken);
					mData.put("userID", UserInfo.User_ID);
					Asynctask_Exe thread = new Asynctask_Exe(mData, AsynctaskEnum.SendCheckin);
					Utilities.startMyTask(thread, ServerAPI.URL + "user/insertUserLocation");
					safetyLayout.setBackgroundColor(Color.YELLOW);
					downX = event.getRawX();
					downY = event.getRawY();
					// These static fields take the safety slider's bounds here, so onResume
					// restores whichever slider was pressed last.
					medicalSlideImage_top = safetySlideImage.getTop();
					medicalSlideImage_bottom = safetySlideImage.getBottom();
					medicalSlideImage_Left = safetySlideImage.getLeft();
					medicalSlideImage_right = safetySlideImage.getRight();
					slideImage_top = safetySlideImage.getTop();
					slideImage_bottom = safetySlideImage.getBottom();
					slideImage_Left = safetySlideImage.getLeft();
					slideImage_right = safetySlideImage.getRight();
					center_point = (slideImage_right + slideImage_Left) / 2;
					if (center_point < downX) {
						difference = downX - center_point;
						touched_right = true;
					} else {
						difference = center_point - downX;
						touched_right = false;
					}
					Log.e("downX", "downX : " + downX);
					Log.e("slideImage_Left", "slideImage_Left : " + slideImage_Left);
					Log.e("slideImage_right", "slideImage_right : " + slideImage_right);
					Log.e("center_point", "center_point : " + center_point);
					Log.e("difference", "difference : " + difference);
					imageWIDTH = safetySlideImage.getWidth();
					imageHEIGHT = safetySlideImage.getHeight();
					// The medical slider is locked for the length of this drag and unlocked on
					// release or cancel.
					medicalSlideImage.setEnabled(false);
					break;
				}
				// keep the image inside the screen margins while it is dragged
				case MotionEvent.ACTION_MOVE: {
					moveX = event.getRawX();
					moveY = event.getRawY();
					if (touched_right) {
						// The same clamping as the medical slider; see the worked numbers there.
						if (moveX - difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							moveX = Screenwidth - imageWIDTH / 2 + difference - rightmarginMED;
						}
						if (moveX - difference <= imageWIDTH / 2 + rightmarginMED) {
							moveX = (imageWIDTH / 2) + 0 + difference + rightmarginMED;
						}
						safetySlideImage.layout((int) (moveX - imageWIDTH / 2 - difference), slideImage_top, (int) (moveX + imageWIDTH / 2 - difference), slideImage_bottom);
					} else {
						if (moveX + difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							moveX = Screenwidth - imageWIDTH / 2 - difference - rightmarginMED;
						}
						if (moveX + difference <= imageWIDTH / 2 + rightmarginMED) {
							moveX = (imageWIDTH / 2) + 0 - difference + rightmarginMED;
						}
						safetySlideImage.layout((int) (moveX - imageWIDTH / 2 + difference), slideImage_top, (int) (moveX + imageWIDTH / 2 + difference), slideImage_bottom);
					}
					break;
				}
				// released at either edge: start the alert
				case MotionEvent.ACTION_UP: {
					upX = event.getRawX();
					upY = event.getRawY();
					showRIGHTtoast = true;
					showLEFTtoast = true;
					// The same edge test as the medical slider, with the "safety" alert type.
					if (touched_right) {
						if (upX - difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							callAlert("safety");
						}
						if (upX - difference <= imageWIDTH / 2 + rightmarginMED) {
							callAlert("safety");
						}
					} else {
						if (upX + difference >= Screenwidth - imageWIDTH / 2 - rightmarginMED) {
							callAlert("safety");
						}
						if (upX + difference <= imageWIDTH / 2 + rightmarginMED) {
							callAlert("safety");
						}
					}
					safetyLayout.setBackgroundColor(Color.parseColor("#00000000"));
					// The medical slider is unlocked before this image is put back at its
					// press-time bounds.
					medicalSlideImage.setEnabled(true);
					safetySlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
					break;
				}
				// A cancelled drag resets the colour, lock and position without sending an alert.
				case MotionEvent.ACTION_CANCEL: {
					safetyLayout.setBackgroundColor(Color.parseColor("#00000000"));
					medicalSlideImage.setEnabled(true);
					safetySlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
					break;
				}
				default:
					return false;
				}
				return true;
			}
		});
//=======================================will move to next screen
		GotoNextScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Unknown", "null" and "" all count as an unregistered user, and the user is sent
				// to registration instead of the home screen.
				if (UserID.equals("Unknown") || UserID.equals("null") || UserID.equals("")) {
					Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(CallActivity.this, RegistrationScreen.class);
					startActivity(i);
					finish();
				} else {
					 Intent i = new Intent(CallActivity.this, AlertHomeActivity.class);
					 startActivity(i);
					 finish();
					 if (UserInfo.NavigateAnimationState) {
					       overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
					 }
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// invalidate and requestLayout ask for a fresh draw and layout of both slider rows after
		// the screen returns.
		medicalLayout.invalidate();
		medicalLayout.requestLayout();
		safetyLayout.invalidate();
		safetyLayout.requestLayout();
		// Re-enable both sliders on resume only once there is a location fix.
		if (!medicalSlideImage.isEnabled() && hasLocationFix()) {
			medicalSlideImage.setEnabled(true);
		}
		medicalLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The medicalSlideImage_* bounds come from the last press on either slider; both images
		// are placed at that one rectangle.
		medicalSlideImage.layout(medicalSlideImage_Left, medicalSlideImage_top, medicalSlideImage_right, medicalSlideImage_bottom);
		if (!safetySlideImage.isEnabled() && hasLocationFix()) {
			safetySlideImage.setEnabled(true);
		}
		safetyLayout.setBackgroundColor(Color.parseColor("#00000000"));
		safetySlideImage.layout(medicalSlideImage_Left, medicalSlideImage_top, medicalSlideImage_right, medicalSlideImage_bottom);
		AppsFlyerLib.sendTracking(CallActivity.this);
		GotoNextScreen.setEnabled(true);
		// These provider flags are refreshed on every resume and decide later which warning
		// Addressfun shows.
		isNetworkLocationOn = mLocationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		isGPSOn = mLocationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Only the network provider is checked here; GPS being off alone raises no warning on
		// resume.
		if (!isNetworkLocationOn) {
			showSettingsAlert("Warning!", "Turn on your location service option.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag set in onCreate and stops the fused location service again.
		UserInfo.isCallActivity = false;
		 Intent serviceIntent = new Intent(CallActivity.this, FusedService.class);
		 stopService(serviceIntent);
	}

	/**
	 * Shows the countdown dialog and starts mycounter, which updates the timer text every second
	 * and places the call when it ends. The timer and dialog are kept in fields because mycounter
	 * reads them.
	 */
	private void openAlert(String getAlertType) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by the back key or an outside tap, so the countdown
		// always reaches onFinish.
		alertDialogBuilder.setCancelable(false);
		View mView = View.inflate(this, R.layout.custom_counter_dialog, null);
		timer = (TextView) mView.findViewById(R.id.count_down_timer_txt);
		alertDialogBuilder.setView(mView);
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.pump_bottom);
		// Example: 4000 ms in 1000 ms steps gives roughly four ticks before onFinish runs.
		count = new mycounter(startTime, intervel, getAlertType);
		count.start();
		alertDialog = alertDialogBuilder.create();
		// The window animation is set after create() and before show(), so it applies when the
		// dialog appears.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	/** True once the device has a fix: neither coordinate is empty or "0.0". */
	boolean hasLocationFix() {
		return !(GpsUtilities.Latitude.equals("0.0") || GpsUtilities.Latitude.equals("") || GpsUtilities.Longitude.equals("0.0") || GpsUtilities.Longitude.equals(""));
	}

	/**
	 * Starts a phone call through whichever app handles ACTION_CALL for a "tel:" URI; the
	 * CALL_PHONE permission is needed for this.
	 */
	public void actionCallIntent(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * Targets one named component of the phone app. If no such activity exists, startActivity
	 * throws, and mycounter then retries with actionCallIntent.
	 */
	public void directCallIntent(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * Builds a warning dialog with "Turn on", which opens the system location source settings, and
	 * "Cancel", which only closes it.
	 */
	public void showSettingsAlert(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialogBuilder.setIcon(R.drawable.alert_warning_board);
		alertDialogBuilder.setTitle(title);
		// Setting Dialog Message
		alertDialogBuilder.setMessage(msg);

		// On pressing "Turn on": open the location settings
		alertDialogBuilder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		// Cancel button
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Showing Alert Message
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	/**
	 * Looks up the views and starts the group list request at once. Its result fills the drawer in
	 * the GettingGroupList branch of onPostExecute.
	 */
	private void inti() {
		medicalLayout = (LinearLayout) findViewById(R.id.mainactivity_medical_emergency_layout);
		safetyLayout = (LinearLayout) findViewById(R.id.mainactivity_safety_emergency_layout);
		medicalSlideImage = (ImageView) findViewById(R.id.mainactivity_medical_emergency_button);
		safetySlideImage = (ImageView) findViewById(R.id.mainactivity_safety_emergency_button);
		GotoNextScreen = (ImageView) findViewById(R.id.mainactivity_GotoNextScreen_button);
		call_slideOpenButton = (Button) findViewById(R.id.call_location_sharing_users_group_slider_close_btn);
		call_slidingDrawer = (SlidingDrawer) findViewById(R.id.call_location_sharing_users_group_slider);
		call_groupList = (ListView) findViewById(R.id.call_location_sharing_users_group_list);
		addEmegContact = (TextView) findViewById(R.id.call_location_sharing_users_group_add_emerg_contact);
		learnMore = (TextView) findViewById(R.id.call_location_sharing_users_group_learn_more);
		groupListParent = (LinearLayout) findViewById(R.id.call_location_sharing_users_group_list_parent);
		createGroup = (TableRow) findViewById(R.id.call_location_sharing_users_group_create_groups);
		// Any exception while building or starting the request is printed and ignored, and the
		// drawer keeps its layout defaults.
		try {
			HashMap<String, String> mdataa = new HashMap<String, String>();
			mdataa.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
			Asynctask_Executer threadd = new Asynctask_Executer(mdataa, AsynctaskEnum.GettingGroupList);
			Utilities.startMyTask(threadd, ServerAPI.URL + "subscriber/listUsersSubscribersGroupHome");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Width in physical pixels; the slider limits are computed in the same raw pixel units as the
	 * touch events.
	 */
	private void getDisplayPixels() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Screenwidth = metrics.widthPixels;
	}

	/**
	 * The typeface is loaded here but not applied in this method; the method also looks up the
	 * four labels that onCreate fills.
	 */
	private void initTypeFace() {
		typFace = Typeface.createFromAsset(getAssets(), "hel.ttf");
		Medical_title = (TextView) findViewById(R.id.txt_medical_emrg);
		Medical_number = (TextView) findViewById(R.id.txt_medical_slide);
		Safety_title = (TextView) findViewById(R.id.txt_safety_emrg);
		Safety_number = (TextView) findViewById(R.id.txt_safety_slide);
	}

	/**
	 * For a registered user the countdown starts first. Addressfun runs in both branches and
	 * repeats the registration check itself.
	 */
	public void callAlert(String getType) {

		if (UserID.equals("Unknown") || UserID.equals("null") || UserID.equals("")) {
			Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(CallActivity.this, RegistrationScreen.class);
			startActivity(i);
			finish();
		} else {
			openAlert(getType);
		}
		Addressfun(getType);
	}

	/**
	 * Checks that location and data are on and the user is registered, then starts an address
	 * lookup. "address" (any case) starts the group path (Getaddress); any other type is kept in
	 * getTypeGlobally and starts the single alert path (GettingAddress).
	 */
	public void Addressfun(String getType) {

		// Both flags come from onResume; the settings dialog appears only when both providers are
		// off.
		if (!isGPSOn && !isNetworkLocationOn) {
			showSettingsAlert("Warning!", "Turn on your location service option and enable your GPS to get accurate loaction services outdoor.");
		} else {
			cd = new ConnectionDetector(CallActivity.this);
			if (!cd.isConnectingToInternet()) {
				showSettingsAlert("Internet connection error!", "Data service is off, please re-connect it.");
			} else {
				if (UserID.equals("Unknown") || UserID.equals("null") || UserID.equals("")) {
					Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(CallActivity.this, RegistrationScreen.class);
					startActivity(i);
					finish();
				} else {
					HashMap<String, String> mdata = new HashMap<String, String>();
					// The map holds a single empty pair; the two address branches in
					// doInBackground build their own request and do not read it.
					mdata.put("", "");
					Asynctask_Executer thread ;
					if(getType.equalsIgnoreCase("address")){
						System.out.println("address fetching in address fun");
						 thread = new Asynctask_Executer(mdata, AsynctaskEnum.Getaddress);
					}
					else{
						// Stored before the task starts, because sendAlert reads it only after the
						// lookup returns.
						getTypeGlobally = getType;
						 thread = new Asynctask_Executer(mdata, AsynctaskEnum.GettingAddress);
					}
					// The address branches ignore this URL and build their request from the
					// current coordinates instead.
					Utilities.startMyTask(thread, "http://nominatim.openstreetmap.org/reverse?");
					Log.i("Sending lati", GpsUtilities.Latitude);
					Log.i("Sending longi", GpsUtilities.Longitude);
				}
			}
		}
	}

	/**
	 * Fallback reverse lookup on the device. On coordinates that are not numbers (e.g. empty), an
	 * IOException or an empty result this returns "".
	 */
	public String parseGoogleGeocoder() {
		Geocoder myLocation = new Geocoder(getApplicationContext(), Locale.getDefault());
		String resultValue = "";
		try {
			// Double.valueOf throws NumberFormatException for text that is not a number, which the
			// catch below turns into an empty result.
			double latValue = Double.valueOf(GpsUtilities.Latitude), longiValue = Double.valueOf(GpsUtilities.Longitude);
			List<Address> myList = myLocation.getFromLocation(latValue, longiValue, 1);
			if (myList != null && myList.size() > 0) {
				Address address = myList.get(0);
				// The first three address lines are joined with commas; a line that does not exist
				// comes out as the text "null" through string concatenation.
				resultValue = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return resultValue;
	}

	/**
	 * Posts one alert with the address, the stored alert type, the coordinates, the network type
	 * and the stored push token.
	 */
	public void sendAlert(String getAddress) {
		HashMap<String, String> mdata = new HashMap<String, String>();
		mdata.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
		mdata.put("address", getAddress);
		mdata.put("alertType", getTypeGlobally);
		mdata.put("latitude", GpsUtilities.Latitude);
		mdata.put("longitude", GpsUtilities.Longitude);
		mdata.put("NetworkType", getNetType);
		mdata.put("deviceToken", SharedPreferenceInfo.getGCMreceiverToken(getApplicationContext()));
		// The organization code is included only when it holds a real value, so alerts from users
		// without one leave the key out.
		if (!getOrganizationID.equals("Unknown") && !getOrganizationID.equals("null") && !getOrganizationID.equals("")) {
			mdata.put("organizationCode", getOrganizationID);
		}
		Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.SendingAlert);
		Utilities.startMyTask(thread, ServerAPI.URL + "alert/generateAlert");
	}

	/**
	 * Back opens the home screen and finishes this one, using the same transition as the
	 * next-screen button; every key is then also passed to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mov = new Intent(CallActivity.this, AlertHomeActivity.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState) {
			      overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selects what each task posts, parses and triggers; Asynctask_Exe handles only SendCheckin.
	 */
	public enum AsynctaskEnum {
		SendingAlert, SendCheckin, GettingAddress,GettingGroupList,SendGroupAlert,Getaddress;
	}

	/**
	 * Background POST of the given map to params[0]. For SendCheckin it only logs the JSON result.
	 */
	class Asynctask_Exe extends AsyncTask<String, Void, String> {
		private HashMap<String, String> mData;
		private AsynctaskEnum asynctaskEnum;
		private String res;

		public Asynctask_Exe(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// res stays null if the post throws, and onPostExecute then fails inside new
			// JSONObject and just prints the error.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// SendCheckin falls through to default, which only breaks, so nothing else runs.
			switch (asynctaskEnum) {
			case SendCheckin:
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						Log.i("Checkin Result", result);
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
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs every request this screen makes besides check-ins. The enum value picks the request in
	 * doInBackground and what to do with the reply in onPostExecute, and the reply can start the
	 * next task in a chain.
	 */
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		private HashMap<String, String> mData;
		private AsynctaskEnum asynctaskEnum;
		private String res;

		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			this.mData = myData;
			this.asynctaskEnum = asynctaskEnum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the two group path steps show a progress dialog; Getaddress falls through to
			// the default break.
			switch (asynctaskEnum) {
			case SendGroupAlert:
				dialog = ProgressDialog.show(CallActivity.this, "", "Sending..");
				break;
			case Getaddress:
				dialog = ProgressDialog.show(CallActivity.this, "", "Getting address..");
			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// SendingAlert, GettingGroupList and SendGroupAlert post mData to params[0]; the two
			// address branches make a Google geocoding request built from the current coordinates.
			switch (asynctaskEnum) {
			case SendingAlert:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingAddress:
				try {
					// Sent as latitude,longitude exactly as the shared strings hold them.
					res = HttpUtilites.executeHttpUrlRequestPost("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + GpsUtilities.Latitude + "," + GpsUtilities.Longitude);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingGroupList:
				// falls through, so the group list request is posted a second time below
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			case SendGroupAlert:
				try {
					res = HttpUtilites.executehttpPost(params[0], mData);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Same request as GettingAddress; onPostExecute handles the reply differently.
			case Getaddress:
					try {
						res = HttpUtilites.executeHttpUrlRequestPost("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + GpsUtilities.Latitude + "," + GpsUtilities.Longitude);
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
			// If the request threw, res is still null, and every JSON branch below then fails and
			// is handled there.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any shown progress dialog is dismissed first, whichever task showed it.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			switch (asynctaskEnum) {
			case SendingAlert:
				try {
					// The reply is only logged; nothing is shown to the user.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						Log.i("-- Alert Result --", result);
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
				break;
			case GettingAddress:
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						// Takes formatted_address of the first result. An empty "results" array
						// throws JSONException, and the alert is then sent with the address from
						// parseGoogleGeocoder.
						String getStringAddress = jsonObj.getJSONArray("results").getJSONObject(0).getString("formatted_address");
						sendAlert(getStringAddress);
					}
				} catch (JSONException e) {
					// The alert is still sent on a parse failure, with the device-side address,
					// which may be "".
					sendAlert(parseGoogleGeocoder());
					e.printStackTrace();
				} catch (NullPointerException e) {
					// A null result makes new JSONObject throw NullPointerException; the alert is
					// still sent, with the device-side address.
					sendAlert(parseGoogleGeocoder());
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GettingGroupList:
				try {
					// A reply whose header status is not "1" leaves the list and drawer untouched.
					// Any parse error is printed and the drawer keeps its previous state.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONObject header = jsonObj.getJSONObject("header");
						if (header.getString("status").equalsIgnoreCase("1")) {
							Log.i("--  GettingGroupList header status --", header.getString("status"));
							JSONObject response = jsonObj.getJSONObject("Response");
							Locationsharing_drawer_model l = new Locationsharing_drawer_model();
							l.setUserID(response.getString("userID"));
							l.setGroupsCount(response.getInt("groups_count"));
							JSONArray jary = response.getJSONArray("group_list");
							// New lists replace the old ones, so the adapter always reads the
							// latest full group list.
							id = new ArrayList<String>();
							name = new ArrayList<String>();
							for (int i = 0; i < jary.length(); i++) {
								id.add(jary.getJSONObject(i).getString("groupID"));
								name.add(jary.getJSONObject(i).getString("group_name"));
							}
							l.setGroupList_id(id);
							l.setGroupList_name(name);
							// With groups, the adapter is set and the add-contact link hidden;
							// with an empty list the whole list area is hidden instead.
							if(id.size()!=0){
							adapter = new CustomAdapterList(getApplicationContext());
							call_groupList.setAdapter(adapter);
							addEmegContact.setVisibility(View.INVISIBLE);
							call_slideOpenButton.setText("EMERGENCY CONTACT ALERTS");
							}
							else{
								groupListParent.setVisibility(View.INVISIBLE);
								call_slideOpenButton.setText("EMERGENCY CONTACT ALERTS");
							}
						} else {
							System.out.println("error please check in gettinggrouplist");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case SendGroupAlert:
				try {
					// A header status of "1" shows a success dialog naming the group stored by
					// sendalert_to_group; any other status shows nothing.
					JSONObject jsonObj = new JSONObject(result);
					Log.i("sendgroupalert Result", result);
					if (jsonObj != null) {
						Log.i("sendgroupalert Result", result);
						JSONObject header = jsonObj.getJSONObject("header");
						if (header.getString("status").equalsIgnoreCase("1")) {
							alert = new AlertDialogManager();
							alert.showAlertDialog(CallActivity.this, "Emergency Contact Alert Successful", "Notified: "+group_name, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case Getaddress:
				try {
					// A parse failure leaves Address with its previous value instead of clearing
					// it.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						String getStringAddress = jsonObj.getJSONArray("results").getJSONObject(0).getString("formatted_address");
						Log.i("-- Sending Address --", getStringAddress);
						Address = getStringAddress;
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
				// The device geocoder is tried only when no address at all is held.
				if(Address==null || Address.length() <= 0){
					Address = parseGoogleGeocoder();
				}
				System.out.println("--alertType in send_alert_group--"+"emergencyContact");
				System.out.println("--userID in send_alert_group--"+UserInfo.User_ID);
				System.out.println("--latitude in send_alert_group--"+GpsUtilities.Latitude);
				System.out.println("--longitude in send_alert_group--"+GpsUtilities.Longitude);
				System.out.println("--deviceToken in send_alert_group--"+GcmUtilities.deviceToken);
				System.out.println("--address in send_alert_group--"+Address);
				System.out.println("--groupID in send_alert_group--"+group_id);
				System.out.println("--NetworkType in send_alert_group--"+getNetType);
				// The group alert is posted only with a non-empty address; otherwise the chain
				// ends here with no message.
				if(Address.length() > 0){
					HashMap<String, String> mData = new HashMap<String, String>();
					mData.put("userID", UserInfo.User_ID);
					mData.put("alertType", "emergencyContact");
					mData.put("latitude", GpsUtilities.Latitude);
					mData.put("longitude", GpsUtilities.Longitude);
					mData.put("deviceToken", GcmUtilities.deviceToken);
					mData.put("address", Address);
					mData.put("groupID", group_id);
					mData.put("NetworkType",getNetType);
					// Unlike sendAlert, the organization code is always sent here, even when it is
					// "".
					mData.put("organizationCode", getOrganizationID);
					mData.put("subAlertID","");
					Asynctask_Executer thread =new Asynctask_Executer(mData,
							AsynctaskEnum.SendGroupAlert);
					Utilities.startMyTask(thread, ServerAPI.URL+"alert/generateECAlert");
				}
				break;
				default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows one row per group from the static id and name lists, each with a send button for that
	 * group.
	 */
	public class CustomAdapterList extends BaseAdapter {

		int lastposition = 0;

		public CustomAdapterList(Context context) {
		}

		/**
		 * The row count follows the static id list, so it changes as soon as the group list reply
		 * replaces it.
		 */
		public int getCount() {
			return id.size();
		}
		
		/**
		 * Always null; rows read id and name by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.drawer_row, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.call_groupname_row);
				holder.send = (ImageView) convertView.findViewById(R.id.call_groupsend);
				convertView.setTag(holder);
				// The id is set only when a row is first inflated, so a recycled row keeps the
				// position it was made for.
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Errors while binding the name are printed and the row keeps its previous text.
			try{
			holder.name.setText(name.get(position));
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// A new listener is set on every bind so a recycled row sends for its current
			// position, not the one it was created for.
			holder.send.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						System.out.println("--Clicked position id in call activity drawer adapter--"+id.get(position));
						System.out.println("--Clicked position name in call activity drawer adapter--"+name.get(position));
						sendalert_to_group(id.get(position),name.get(position));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView name;
			ImageView send;
		}
	}

	/**
	 * Stores the chosen group for the Getaddress step, then starts the group path through
	 * Addressfun.
	 */
	public void sendalert_to_group(String id,String groupname){
		System.out.println("--id in send_alert_group--"+id);
		System.out.println("--name in send_alert_group--"+groupname);
		group_id = id;
		group_name = groupname;
		// "address" sends Addressfun down the Getaddress branch and leaves getTypeGlobally
		// unchanged.
		Addressfun("address");
	}
	/**
	 * The listener callbacks do nothing; coordinates are read from GpsUtilities instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	/**
	 * Shows a dialog that cannot be cancelled, with the given message and an OK button.
	 */
	public void Alertfunction(String string, Context context) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Alert-360 Group Alert").setMessage(string).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// The handler is empty; the dialog still closes on OK because AlertDialog buttons
			// dismiss it by default.
			public void onClick(DialogInterface dialog, int id) {	
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Background thread that waits 400 ms and then takes the same route as the next-screen button:
	 * registration for an unregistered user, the home screen otherwise.
	 */
	class Gotonext extends Thread {
		public void run() {
			super.run();
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (UserID.equals("Unknown") || UserID.equals("null") || UserID.equals("")) {
				Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(CallActivity.this, RegistrationScreen.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(CallActivity.this, AlertHomeActivity.class);
				startActivity(i);
				finish();
				if (UserInfo.NavigateAnimationState) {
				      overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
				}
			}
		}
	}

	/**
	 * Countdown for openAlert: onTick shows the seconds left, and onFinish closes the dialog and
	 * calls the number for the stored type.
	 */
	public class mycounter extends CountDownTimer {
		String type;

		public mycounter(long millisInFuture, long countDownInterval, String getAlertType) {
			super(millisInFuture, countDownInterval);
			this.type = getAlertType;
		}

		@Override
		public void onFinish() {
			// The dialog is cancelled before the call starts, so it does not stay over the dialer.
			alertDialog.cancel();
			if (type.equalsIgnoreCase("medical")) {
				// When the live_pointing resource is "true" the stored medical number is called,
				// otherwise the fixed number written here. A failed direct call falls back to
				// actionCallIntent with the same number.
				try {
					if (getString(R.string.live_pointing).equals("true")) {
						directCallIntent(countryMedicalNumberFromArray);
					} else {
						directCallIntent("5550100199");
					}
				} catch (NullPointerException e) {
					if (getString(R.string.live_pointing).equals("true")) {
						actionCallIntent(countryMedicalNumberFromArray);
					} else {
						actionCallIntent("5550100199");
					}
				} catch (Exception e) {
					if (getString(R.string.live_pointing).equals("true")) {
						actionCallIntent(countryMedicalNumberFromArray);
					} else {
						actionCallIntent("5550100199");
					}
					e.printStackTrace();
				}
			} else if (type.equalsIgnoreCase("safety")) {
				// Same fallback as the medical branch, using the stored emergency number.
				try {
					if (getString(R.string.live_pointing).equals("true")) {
						directCallIntent(countryPoliceNumberFromArray);
					} else {
						directCallIntent("5550100199");
					}
				} catch (NullPointerException e) {
					if (getString(R.string.live_pointing).equals("true")) {
						actionCallIntent(countryPoliceNumberFromArray);
					} else {
						actionCallIntent("5550100199");
					}
				} catch (Exception e) {
					if (getString(R.string.live_pointing).equals("true")) {
						actionCallIntent(countryPoliceNumberFromArray);
					} else {
						actionCallIntent("5550100199");
					}
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			timer.startAnimation(myAnimation);
			// Integer division floors the value, so 3999 ms left shows "3"; the pump animation
			// restarts on each tick.
			timer.setText("" + millisUntilFinished / 1000);
		}
	}
}
