/*
 * Keeps app-wide session values as mutable static fields. These cover check-in and distance state,
 * animation resource IDs, the user's profile, crowd-sourcing settings and the parts of a received
 * GCM message. Everything lives only in memory for the life of the process, so none of it survives
 * a restart.
 */
package com.belrirex.utilities;

import com.belrirex.alertinfo.R;

/**
 * Contains the all the Utilities Like animation and user information
 */
public class UserInfo{
	
	
	/**
	 * Left unassigned, this String starts as null and isNewUser as false.
	 */
	public static String CHECKIN_STATE;
	
	
	public static boolean isNewUser;
	
	
	/**
	 * Distances and the saved location start at 0.0 until code elsewhere assigns them.
	 */
	public static double CURRENT_DISTANCE=0.0;
	public static double SERVER_DISTANCE=0.0;
	public static double savedLocationLat=0.0;
	public static double savedLocationLong=0.0;
	
	
	public static String SelectedCountryItem="";
	public static int anim_status= 0;
	
	/**
	 * These hold resource IDs from the generated R class, not animation objects. They are meant to
	 * be passed where an animation resource ID is expected.
	 */
	public static int IN_ANIMATION_TO_BOTTOM = R.anim.slide_out_to_bottom;
	public static int IN_ANIMATION_FROM_BOTTOM = R.anim.slide_in_from_bottom ;
	public static int OUT_ANIMATION_FROM_BOTTOM = R.anim.disappear ;
	
	public static int IN_ANIMATION_FORWARD = R.anim.flipin;
	public static int OUT_ANIMATION_FORWARD = R.anim.flipout;
	public static int IN_ANIMATION_BACKWARD = R.anim.flipin_reverse;
	public static int OUT_ANIMATION_BACKWARD = R.anim.flipout_reverse;
	
	public static int SLIDEIN_ANIMATION_FORWARD=R.anim.slidein_from_right;
	public static int SLIDEOUT_ANIMATION_FORWARD=R.anim.slideout_to_left;
	
	/**
	 * Starts as true; nothing in this class changes it.
	 */
	public static boolean NavigateAnimationState=true;//navigate forward and backward
	
	
	/**
	 * OUT_ANIMATION and HOME_OUT_ANIMATION point to the same fadeout resource.
	 */
	public static int IN_ANIMATION= R.anim.new_fade_in;
	public static int OUT_ANIMATION= R.anim.fadeout;
	
	public static int HOME_IN_ANIMATION= R.anim.fadein;
	public static int HOME_OUT_ANIMATION= R.anim.fadeout;
	
	
 	
 	/************** USER INFORMATION MEMBERS ***********************/
 	
 	public static String User_ID;
 	/**
 	 * These profile fields have no initializer, so they stay null until assigned.
 	 */
 	public static String first_name;
 	public static String last_name;
 	public static String email_address;
 	public static String mobile_number;
 	public static String gender;
 	public static String age;
 	public static String Code;
 	public static String signup_type;
 	public static String profile_pic; 	
 	
 	/****************CROWD SOURCING DATA ***************************/
 	
 	public static String crowd_source_alert_in;
 	/**
 	 * The crowd-sourcing settings are all held as Strings, so any numeric use needs parsing first.
 	 */
 	public static String crowd_source_alert_out;
 	public static String crowd_source_proximity_area;
 	public static String crowd_source_proximity_mile;
 	
		
 	/******************* GCM RECEIVER INFO **********************************/

	public static String gcm_receiverDeviceToken;
	/**
	 * The GCM message fields are null until a received message fills them.
	 */
	public static String gcm_notificationMessage;
	public static String gcm_receiver_type;
	public static String gcm_alertID;

	
	/**
	 * Starts as false and stays that way until code elsewhere sets it.
	 */
	public static boolean isCallActivity=false;
		
	/***************************** END OF USERINFO CLASS **********************/

}
