/*
 * Reads and writes user profile values and the GCM token in one private SharedPreferences file,
 * named by KEY. Each save call opens its own editor and commits one key synchronously. Saving
 * several values therefore means several separate disk writes. Getters return a default when a key
 * was never saved, and clear() wipes the whole file.
 */
package com.belrirex.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Contains All the SharedPreference related  Data like store and retrieve 
 */
public class SharedPreferenceInfo {
	
	//PREFERENCE MEMBERS
	
	private static String PREFERENCE_userID ="userID" ;
	private static String PREFERENCE_mobile_number = "mobile_number";
	private static String PREFERENCE_emailID = "email_address";
	/**
	 * This file name is shared by every method here, so all of them read and write the same store.
	 */
	private static String KEY = "com_belrirex_alert360";
	private static String PREFERENCE_GCMreceiverToken = "GCMreceiverToken";
	
	
	/********************** PUBLIC FUNCTIONS *************************/
	

	public static boolean saveUserID(String userID , Context context){
		
		SharedPreferences.Editor editor = context.getSharedPreferences( KEY , Context.MODE_PRIVATE) .edit();
    	editor.putString(PREFERENCE_userID, userID);
        // commit() writes synchronously and returns true only when the new value reached
        // persistent storage, so callers can check for failure.
        return editor.commit();
    } 
	
	/**
	 * Like every save method here, this overwrites any earlier value under the same key.
	 */
	public static boolean saveMobile_Number(String mobile_number , Context context){		
		SharedPreferences.Editor e = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		e.putString(PREFERENCE_mobile_number, mobile_number);
	    return e.commit();
	}
	
	public static boolean saveMobile_emailID(String email_address , Context context){		
		SharedPreferences.Editor e = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		e.putString(PREFERENCE_emailID, email_address);
	    return e.commit();
	}
	
	
	public static boolean saveGCMreceiverToken(String GCMreceiverToken , Context context){
		
		SharedPreferences.Editor editor = context.getSharedPreferences( KEY , Context.MODE_PRIVATE) .edit();
    	editor.putString(PREFERENCE_GCMreceiverToken, GCMreceiverToken);
        return editor.commit();
    } 
	
	/********************* GET DATA  FUNCTIONS ****************************/
	
	
	//GET USER PROFILE DATA
	
	
	public static String getUserID(Context context){	
		SharedPreferences Savedsession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// If no user ID was ever saved, this returns the text "Unknown" rather than null. The
		// mobile number and email getters do the same.
		return Savedsession.getString( PREFERENCE_userID, "Unknown");
		
	}
	public static String getMobile_Number(Context context){	
		SharedPreferences Savedsession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return Savedsession.getString( PREFERENCE_mobile_number, "Unknown");
		
	}
	public static String getEmail_Address(Context context){	
		SharedPreferences Savedsession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return Savedsession.getString( PREFERENCE_emailID, "Unknown");
		
	}
	
	//GET GCM DATA
	public static String getGCMreceiverToken(Context context){	
		SharedPreferences Savedsession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// The token's missing-value default is an empty string, unlike the "Unknown" that the
		// profile getters return.
		return Savedsession.getString( PREFERENCE_GCMreceiverToken, "");		
	}
	 
	
	/********************** CLEAR PREFERENCE ***********************/
	public static void clear(Context context) {
		SharedPreferences.Editor Editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		Editor.clear();
		// This removes every key in the file, including the GCM token and profile values. The
		// commit result is not returned to the caller.
		Editor.commit();
	}
	
	
	/*************** END OF SHARED PREFERENCE CLASS *****************/
}
