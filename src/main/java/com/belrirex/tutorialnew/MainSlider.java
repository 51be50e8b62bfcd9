/*
 * Runs a swipeable tutorial. It builds twelve slide fragments, or sixteen when the "from" extra
 * names one of three origins, serves them through a pager adapter and opens on a start page chosen
 * by that origin. A page listener shares two flags, isEndpage and isPopupshowed, so that reaching
 * the last page fires one end-page action per visit: on page 15 an exit dialog, or on page 11 of a
 * twelve-slide deck a call to Screen12.next(). The dialog's close button clears UserInfo.isNewUser
 * and moves to AlertHomeActivity. Back goes to ResourcesScreen only for a user who is not new.
 */
package com.belrirex.tutorialnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belrirex.alertinfo.AlertHomeActivity;
import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.ResourcesScreen;
import com.belrirex.alertinfo.UILApplication;
import com.belrirex.utilities.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainSlider extends FragmentActivity {
/**
 * Set only when the pager settles on page 11 or 15, and cleared when a drag starts on any other
 * page; the end-page action needs it set.
 */
protected boolean isEndpage=false;
/**
 * Keeps the end-page action to one firing per visit, since onPageScrolled is called many times
 * during one scroll; the dialog button also clears it.
 */
protected boolean isPopupshowed=false;
	/**
	 * Filled once in onCreate; list index equals page index, and the size is 12 or 16.
	 */
	private List<Fragment> slides;
	CustomViewPager viewPager;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Origin of the launch; never null once onCreate has run, and "" when absent.
	 */
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidermain);
		// The shared loader must be set up before getInstance() is used.
		UILApplication.initImageLoader(MainSlider.this);
		imageLoader = ImageLoader.getInstance();
		
		// Shows a transparent placeholder while loading and a no-image drawable for empty or
		// failed URIs, caching in memory and on disc with the lighter RGB_565 bitmap format.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transprent)
				.showImageForEmptyUri(R.drawable.alert_ic_no_img)
				.showImageOnFail(R.drawable.alert_ic_no_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getExtras() returns null when the intent has no extras, so the NullPointerException path
		// falls back to "".
		try {
			from = getIntent().getExtras().getString("from");
		} catch (NullPointerException e) {
			e.printStackTrace();
			from = "";
		} catch (Exception e) {
			e.printStackTrace();
			from = "";
		}
		// getString returns null when the "from" key is missing from otherwise present extras.
		if (from == null) {
			from = "";
		}

		this.slides = new ArrayList<Fragment>();
		this.slides.add(new Screen1());
		this.slides.add(new Screen2());
		this.slides.add(new Screen3());
		this.slides.add(new Screen4());
		this.slides.add(new Screen5());
		this.slides.add(new Screen6());
		this.slides.add(new Screen7());
		this.slides.add(new Screen8());
		this.slides.add(new Screen9());
		this.slides.add(new Screen10());
		this.slides.add(new Screen11());
				this.slides.add(new Screen12());

		// Case-insensitive match, so "pushnotification" also counts; only these three origins
		// append Screen13 to Screen16, making page 15 the last page.
		if (from.equalsIgnoreCase("FriendsandFamily")
				|| from.equalsIgnoreCase("AlertHomeActivity")
				|| from.equalsIgnoreCase("PushNotification")) {
			this.slides.add(new Screen13());
			this.slides.add(new Screen14());
			this.slides.add(new Screen15());
			this.slides.add(new Screen16());
		}
		this.viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		this.viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			   @Override
			   public void onPageSelected(int position) {
			   }
			   @Override
			   public void onPageScrolled(int position, float positionOffset,
			     int positionOffsetPixels) {
			    
				   // Page 15 exists only in the sixteen-slide deck; the flags are set by the
				   // scroll-state callback below, so this fires after the pager has settled there
				   // and the user scrolls again.
				   if (position==15 && isEndpage==true && isPopupshowed==false){
					   isPopupshowed=true;
			    		showexit(MainSlider.this, "Alert360", "When viewed in the future, you may exit the tutorial at any time by swiping up on any screen ",true,"Close");
			    		
			         }
				   else if (position==11 && isEndpage==true && isPopupshowed==false && slides.size()==12){
					   isPopupshowed=true;
					   ((Screen12) slides.get(11)).next();
				   }
				   }

			   @Override
			   public void onPageScrollStateChanged(int state) {
				   // Idle: the pager has settled, so reaching 11 or 15 marks the end page.
				   if (state==ViewPager.SCROLL_STATE_IDLE){
					   if(viewPager.getCurrentItem()==15 || viewPager.getCurrentItem()==11){
					   isEndpage=true;
					   System.out.println("isEndpage is"+isEndpage);
					   }
					   System.out.println("SCROLL_STATE_IDLE");
				   }
				   else if (state==ViewPager.SCROLL_STATE_DRAGGING){
					   
					   // Dragging: leaving any page other than 11 or 15 resets both
					   // flags, so the end-page action can fire again on a later visit.
					   if (viewPager.getCurrentItem() !=15 &&  viewPager.getCurrentItem() !=11){
						   
					   isEndpage=false;
					   
					   isPopupshowed=false;
					   System.out.println("isEndpage is"+isEndpage);
					   System.out.println("isPopupshowed is"+isPopupshowed);
					   }
					   else{
					   // A drag that starts on page 11 or 15 dismisses any open soft keyboard.
					   hideKeyboard();
					   }

					   System.out.println("getCurrentItem is "+viewPager.getCurrentItem());
					   System.out.println("SCROLL_STATE_DRAGGING");
				   }}});

		// Run after the adapter is set so the pages exist: FriendsandFamily opens on Screen13, the
		// first added slide, PushNotification on Screen6, and other origins on page 0.
		if (from.equalsIgnoreCase("FriendsandFamily")) {
			viewPager.setCurrentItem(12);
		} else if (from.equalsIgnoreCase("PushNotification")) {
			viewPager.setCurrentItem(5);
		}
	}

	/**
	 * Hands the pager the same prebuilt fragment instances from slides, so the page count always
	 * follows the list size.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int pos) {
			return slides.get(pos);
		}

		@Override
		public int getCount() {
			return slides.size();
		}
	}
	/**
	 * Builds a dialog the user can't cancel with back or an outside tap, so the button is the only
	 * way out; status is not read.
	 */
	protected void showexit(Context context, String title, String message, Boolean status,final String buttonname) {
		  
		
		
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 
				// set title
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setIcon(R.drawable.alert_info_blue_bubble);
				alertDialogBuilder.setTitle(title);
		 
				// set dialog message
				alertDialogBuilder
					.setMessage(message)
					
					
					.setPositiveButton(buttonname,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// a "close" button leaves the tutorial for the home screen
							
							dialog.cancel();
							// Cleared so the end-page dialog can appear again on a later visit.
							isPopupshowed=false;
							// Only a button named "close", ignoring case, as passed from the page
							// listener, leaves the tutorial; other names just dismiss.
							if (buttonname.equalsIgnoreCase("close")) {
								UserInfo.isNewUser = false;
								Intent mov11 = new Intent(MainSlider.this,
										AlertHomeActivity.class);

								startActivity(mov11);
								overridePendingTransition(
							        	   UserInfo.SLIDEIN_ANIMATION_FORWARD,
							        	   UserInfo.SLIDEOUT_ANIMATION_FORWARD);	
								finish();
							}
							
						}
					  });
					
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// The window exists only after create(), so the animation style is set between
				// create() and show().
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
				// show it
				alertDialog.show();

		 
	}
	/**
	 * Recolours the dialog title and title divider green by looking up the platform's internal
	 * view ids by name. If a lookup fails, the null view throws inside the try and the error is
	 * only printed, so the title may end up coloured without the divider.
	 */
	public void brandAlertDialog(AlertDialog dialog) {
		 
	    try {
	        // Get resources
	        Resources resources = dialog.getContext().getResources();
	 
	        // Set the brand color
	        int color = Color.GREEN;
	 
	        // Get the title view ID
	        int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
	 
	        TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
	        alertTitle.setTextColor(color);
	 
	        // Get title divider ID
	        int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
	 
	        // Set divider color
	        View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
	        titleDivider.setBackgroundColor(color);
	    } catch (Exception ex) {
	        // Just log the exception to log cat
	        ex.printStackTrace();
	    }
	}
	@Override
	public void onBackPressed() {
		// Back does nothing for a new user, keeping them in the tutorial.
		if (UserInfo.isNewUser == false) {
			UserInfo.isNewUser = false;
			// Opens ResourcesScreen and finishes before handing off to the default back handling.
			Intent mov11 = new Intent(MainSlider.this, ResourcesScreen.class);
			startActivity(mov11);

			finish();
			super.onBackPressed();
		}
	
}
	/**
	 * Uses the focused view's window token to hide the soft keyboard, and does nothing when no
	 * view has focus.
	 */
	private void hideKeyboard() {   
	    // Check if no view has focus:
	    View view = this.getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}          
}
