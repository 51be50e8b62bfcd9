/*
 * Shows a practice screen with two slide buttons, one in a medical row and one in a safety row,
 * that the user drags sideways. Releasing a button at either clamped edge opens a dialog that
 * cannot be dismissed and counts down four seconds, after which DemoCallingLandScreen opens and
 * this screen finishes. onCreate must look up the views and the screen width before the touch
 * listeners can use them. Both listeners share one set of drag fields, which works because each
 * listener disables the other button while it is being dragged.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.utilities.UserInfo;

public class DemoCallActivity extends Activity {
	TextView Medical_title, Medical_number;
	TextView Safety_title, Safety_number;
	private int Screenwidth;
	private ImageView medicalSlideImage;
	private ImageView safetySlideImage, GotoNextScreen;
	private LinearLayout medicalLayout, safetyLayout;
	/**
	 * Raw screen coordinates of the current drag. difference is the horizontal distance from the
	 * touch point to the button centre, captured on ACTION_DOWN, so the button keeps that offset
	 * under the finger.
	 */
	protected float downX, downY, upX, upY, moveX, moveY, difference;
	/**
	 * Geometry of whichever button is being dragged, captured on ACTION_DOWN. ACTION_UP and
	 * ACTION_CANCEL lay the button back out at the saved left, top, right and bottom.
	 */
	protected int imageWIDTH, imageHEIGHT, slideImage_top, slideImage_bottom,
			slideImage_Left, slideImage_right, center_point;
	/**
	 * Pixels kept free at each screen edge. The button centre is clamped between imageWIDTH/2 + 50
	 * and Screenwidth - imageWIDTH/2 - 50.
	 */
	private int rightmarginMED = 50;
	protected boolean touched_right,showRIGHTtoast=true,showLEFTtoast=true;
	TextView demo1, demo2;
	private Typeface typeFace;
	protected Typeface typFace;
	protected String UserID;
	protected Animation rotate_anim;
	public  ProgressDialog dialog;
	
	AlertDialog alertDialog;
	CountDownTimer count;
	TextView timer;
	Animation myAnimation;
	ConnectionDetector cd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_call_activty);

		// These lookups must run before the listeners below are attached, because the listeners
		// dereference the views and Screenwidth.
		inti();

		getDisplayPixels();

		initTypeFace();

				// Sliding a button to either screen edge opens the countdown dialog
				medicalSlideImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							medicalLayout.setBackgroundColor(Color.YELLOW);
							downX = event.getRawX();
							downY = event.getRawY();
							slideImage_top = medicalSlideImage.getTop();
							slideImage_bottom = medicalSlideImage.getBottom();
							slideImage_Left = medicalSlideImage.getLeft();
							slideImage_right = medicalSlideImage.getRight();
							// The centre comes from the view's left and right. touched_right
							// records which side of the centre the finger landed on, and
							// difference is always a non-negative distance, so later steps
							// subtract it on the right side and add it on the left.
							center_point = (slideImage_right + slideImage_Left) / 2;
							if (center_point < downX) {
								difference = downX - center_point;
								touched_right = true;
							} else {
								difference = center_point - downX;
								touched_right = false;
							}
							Log.e("downX", "downX : " + downX);
							Log.e("slideImage_Left", "slideImage_Left : "
									+ slideImage_Left);
							Log.e("slideImage_right", "slideImage_right : "
									+ slideImage_right);
							Log.e("center_point", "center_point : "
									+ center_point);
							Log.e("difference", "difference : " + difference);

							// Width is read on every press, so the clamp bounds in ACTION_MOVE and
							// ACTION_UP use the size of the button actually being held.
							imageWIDTH = medicalSlideImage.getWidth();
							imageHEIGHT = medicalSlideImage.getHeight();
							// Only one slider can be dragged at a time; the other is re-enabled on
							// ACTION_UP or ACTION_CANCEL.
							safetySlideImage.setEnabled(false);
							break;

						case MotionEvent.ACTION_UP:

							upX = event.getRawX();
							upY = event.getRawY();

							showRIGHTtoast = true;
							showLEFTtoast = true;

							// Recovers the button centre from the finger position (upX -
							// difference when grabbed right of centre) and opens the dialog only
							// if that centre reached either clamp bound. A release anywhere
							// between the bounds leaves the dialog closed.
							if (touched_right) {

								if (upX - difference >= (Screenwidth - imageWIDTH / 2 - rightmarginMED)) {
									openAlert();
								}

								if (upX - difference <= ((imageWIDTH / 2) + rightmarginMED)) {
									openAlert();
								}
							} else {

								if (upX + difference >= (Screenwidth - (imageWIDTH / 2) - rightmarginMED)) {
									openAlert();
								}

								if (upX + difference <= ((imageWIDTH / 2) + rightmarginMED)) {
									openAlert();
								}
							}

							// Re-enables the other slider, which ends the one-at-a-time lock set
							// on ACTION_DOWN.
							safetySlideImage.setEnabled(true);
							medicalLayout.setBackgroundColor(Color
									.parseColor("#00000000"));
							// The button snaps back to the position saved on ACTION_DOWN, whether
							// or not the dialog opened.
							medicalSlideImage.layout(slideImage_Left, slideImage_top,
									slideImage_right, slideImage_bottom);
							break;

						case MotionEvent.ACTION_MOVE:

							moveX = event.getRawX();
							moveY = event.getRawY();

							if (touched_right) {

								// Clamps moveX so the centre stays within the edge bounds.
								// Example: with Screenwidth 1080, imageWIDTH 200 and difference 20
								// on the right side, the right bound is 930. A finger at 1000 is
								// pulled back to 950, which lays the button out from 830 to 1030.
								if (moveX - difference >= (Screenwidth
										- (imageWIDTH / 2) - rightmarginMED)) {
									moveX = (Screenwidth - (imageWIDTH / 2))
											+ difference - rightmarginMED;
								}

								if (moveX - difference <= (((imageWIDTH / 2))
										+ 0 + rightmarginMED)) {
									moveX = ((imageWIDTH / 2)) + 0
											+ difference + rightmarginMED;
								}

								// Only left and right change. Top and bottom keep the values saved
								// on press, so the drag is purely horizontal.
								medicalSlideImage.layout(
										(int) (moveX - (imageWIDTH / 2) - difference),
										slideImage_top,
										(int) (moveX + (imageWIDTH / 2) - difference),
										slideImage_bottom);

							} else {
								// Mirror of the right-side case: the finger is left of the centre,
								// so the offset is added to reach the centre and subtracted back
								// out when clamping.
								if (moveX + difference >= (Screenwidth
										- (imageWIDTH / 2) - rightmarginMED)) {
									moveX = (Screenwidth - (imageWIDTH / 2))
											- difference - rightmarginMED;
									showRIGHTtoast = false;
								}

								if (moveX + difference <= (((imageWIDTH / 2))
										+ 0 + rightmarginMED)) {
									moveX = ((imageWIDTH / 2)) + 0
											- difference + rightmarginMED;
								}

								medicalSlideImage.layout(
										(int) (moveX - (imageWIDTH / 2) + difference),
										slideImage_top,
										(int) (moveX + (imageWIDTH / 2) + difference),
										slideImage_bottom);

							}

							break;

						case MotionEvent.ACTION_CANCEL:
							// A cancelled drag puts the button back and re-enables the other
							// slider, without opening the dialog.
							safetySlideImage.setEnabled(true);
							medicalLayout.setBackgroundColor(Color.parseColor("#00000000"));
							medicalSlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
							break;

						default:
							// Other actions are not consumed.
							return false;
						}

						return true;
					}

				});

				// Same drag logic as the medical button, except that the safety row is highlighted
				// and the medical button is disabled for the length of the drag.
				safetySlideImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							safetyLayout.setBackgroundColor(Color.YELLOW);
							downX = event.getRawX();
							downY = event.getRawY();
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
							Log.e("slideImage_Left", "slideImage_Left : "
									+ slideImage_Left);
							Log.e("slideImage_right", "slideImage_right : "
									+ slideImage_right);
							Log.e("center_point", "center_point : "
									+ center_point);
							Log.e("difference", "difference : " + difference);

							imageWIDTH = safetySlideImage.getWidth();
							imageHEIGHT = safetySlideImage.getHeight();
							medicalSlideImage.setEnabled(false);
							break;

						case MotionEvent.ACTION_UP:

							upX = event.getRawX();
							upY = event.getRawY();

							showRIGHTtoast = true;
							showLEFTtoast = true;

							if (touched_right) {

								if (upX - difference >= (Screenwidth - imageWIDTH / 2 - rightmarginMED)) {
									openAlert();
								}

								if (upX - difference <= ((imageWIDTH / 2) + rightmarginMED)) {
									openAlert();
								}
							} else {

								if (upX + difference >= (Screenwidth - (imageWIDTH / 2) - rightmarginMED)) {
									openAlert();
								}

								if (upX + difference <= ((imageWIDTH / 2) + rightmarginMED)) {
									openAlert();
								}
							}

							safetyLayout.setBackgroundColor(Color
									.parseColor("#00000000"));
							medicalSlideImage.setEnabled(true);
							safetySlideImage.layout(slideImage_Left, slideImage_top,
									slideImage_right, slideImage_bottom);
							break;

						case MotionEvent.ACTION_MOVE:

							moveX = event.getRawX();
							moveY = event.getRawY();

							if (touched_right) {

								if (moveX - difference >= (Screenwidth
										- (imageWIDTH / 2) - rightmarginMED)) {
									moveX = (Screenwidth - (imageWIDTH / 2))
											+ difference - rightmarginMED;
								}

								if (moveX - difference <= (((imageWIDTH / 2))
										+ 0 + rightmarginMED)) {
									moveX = ((imageWIDTH / 2)) + 0
											+ difference + rightmarginMED;
								}

								safetySlideImage.layout(
										(int) (moveX - (imageWIDTH / 2) - difference),
										slideImage_top,
										(int) (moveX + (imageWIDTH / 2) - difference),
										slideImage_bottom);

							} else {
								if (moveX + difference >= (Screenwidth
										- (imageWIDTH / 2) - rightmarginMED)) {
									moveX = (Screenwidth - (imageWIDTH / 2))
											- difference - rightmarginMED;
								}

								if (moveX + difference <= (((imageWIDTH / 2))
										+ 0 + rightmarginMED)) {
									moveX = ((imageWIDTH / 2)) + 0
											- difference + rightmarginMED;
								}

								safetySlideImage.layout(
										(int) (moveX - (imageWIDTH / 2) + difference),
										slideImage_top,
										(int) (moveX + (imageWIDTH / 2) + difference),
										slideImage_bottom);

							}

							break;

						case MotionEvent.ACTION_CANCEL:
							safetyLayout.setBackgroundColor(Color.parseColor("#00000000"));
							medicalSlideImage.setEnabled(true);
							safetySlideImage.layout(slideImage_Left, slideImage_top, slideImage_right, slideImage_bottom);
							break;

						default:
							return false;
						}

						return true;
					}

				});

					
				// Opens AlertHomeActivity and finishes this screen. The bottom slide transition is
				// applied only when UserInfo.NavigateAnimationState is set.
				GotoNextScreen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent i = new Intent(DemoCallActivity.this, AlertHomeActivity.class);
						startActivity(i);
						finish();
						if (UserInfo.NavigateAnimationState) {
							overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
									UserInfo.OUT_ANIMATION_FROM_BOTTOM);
						}
					
					}
				});
				
				
			
	}
	
	

	@Override
	protected void onResume() {
	    super.onResume();
	    // Sends a tracking event through AppsFlyerLib every time the screen comes to the
	    // foreground.
	    AppsFlyerLib.sendTracking(this);
	
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would move on from this closed screen.
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Builds a dialog the user cannot dismiss, inflates the counter layout into it and starts a
	 * fresh countdown before showing it. The timer text and the dialog are kept in fields because
	 * onTick updates the text and onFinish cancels the dialog.
	 */
	private void openAlert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 alertDialogBuilder.setCancelable(false);
		 View mView = View.inflate(this, R.layout.custom_counter_dialog, null);					
		 timer = (TextView) mView.findViewById(R.id.count_down_timer_txt);
		 alertDialogBuilder.setView(mView);
			
		 myAnimation = AnimationUtils.loadAnimation(this,
						R.anim.pump_bottom);
			
			// Each call replaces the counter held in the field, and onDestroy cancels whichever
			// counter is current.
			count = new mycounter(startTime, intervel);
			count.start();
			
		  alertDialog = alertDialogBuilder.create();
		 
		  // The window animation style is set before show() so that it applies when the dialog
		  // appears.
		  alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		  alertDialog.show();
		
		
	}
	
	/**
	 * Countdown length and tick interval in milliseconds, used by openAlert: four seconds counted
	 * in one-second steps.
	 */
	long startTime = 4000;
	long intervel = 1000;
	boolean isTimerStarted = false;
	

	/**
	 * Shows a dialog with the given title and message. Its Turn on button opens the system
	 * location settings, and its Cancel button only dismisses the dialog.
	 */
	public void showSettingsAlert(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.alert_warning_board);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setPositiveButton("Turn on",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}

	/**
	 * Loads square.ttf for the two demo labels, then looks up the row layouts, the two slide
	 * buttons and the next-screen button.
	 */
	private void inti() {

		// getting typeFace
		typeFace = Typeface.createFromAsset(getAssets(), "square.ttf");
		demo1 = (TextView) findViewById(R.id.txt_medical_emrgs_txt);
		demo1.setTypeface(typeFace);

		demo2 = (TextView) findViewById(R.id.txt_medical_emrgs_txt2);
		demo2.setTypeface(typeFace);

		medicalLayout = (LinearLayout) findViewById(R.id.mainactivity_medical_emergency_layout);
		safetyLayout = (LinearLayout) findViewById(R.id.mainactivity_safety_emergency_layout);

		medicalSlideImage = (ImageView) findViewById(R.id.mainactivity_medical_emergency_button);
		safetySlideImage = (ImageView) findViewById(R.id.mainactivity_safety_emergency_button);

		GotoNextScreen = (ImageView) findViewById(R.id.mainactivity_GotoNextScreen_button);

	}

	private void getDisplayPixels() {
		// Width of the whole display in pixels, used as the right edge when clamping and testing a
		// drag.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Screenwidth = metrics.widthPixels;

	}

	private void initTypeFace() {
		// Loads hel.ttf into typFace and looks up the title and number labels for both rows.
		typFace = Typeface.createFromAsset(getAssets(), "hel.ttf");

		Medical_title = (TextView) findViewById(R.id.txt_medical_emrg);
		Medical_number = (TextView) findViewById(R.id.txt_medical_slide);

		Safety_title = (TextView) findViewById(R.id.txt_safety_emrg);
		Safety_number = (TextView) findViewById(R.id.txt_safety_slide);

	}

	public void callAlert(String getType) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens ResourcesScreen and finishes this one, with the same optional transition as
		// the next-screen button. The key event is still passed on to the default handling
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent mov = new Intent(DemoCallActivity.this, ResourcesScreen.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
						UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	String countryNameFormArray, countryPoliceNumberFromArray,
			countryMedicalNumberFromArray;

	private String[] mCountries;

	
	LocationManager mLocationmanager;


	/**
	 * Countdown shown in the dialog, started from openAlert with startTime and intervel.
	 */
	public class mycounter extends CountDownTimer {

		public mycounter(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {

			// Closes the dialog before leaving, then opens DemoCallingLandScreen and finishes this
			// screen.
			alertDialog.cancel();
			Intent mov = new Intent(DemoCallActivity.this,
					DemoCallingLandScreen.class);
			startActivity(mov);
			finish();
		

		}

		public void onTick(long millisUntilFinished) {

			timer.startAnimation(myAnimation);
			// Shows whole seconds left using integer division, so 3990 ms shows 3, and replays the
			// pump animation on each tick.
			timer.setText("" + (millisUntilFinished / 1000));
		}

	}

	String getTypeGlobally;
	String getOrganizationID = "";
	String getCountryOfUserLiving = "";
	boolean isLocationServiceOn = false, isGPSOn = false,
			isNetworkLocationOn = false;
	String getOperator = "", getNetType = "";

}
