/*
 * Starts GPSservice with an explicit intent for every broadcast it receives, without checking the
 * intent's action.
 */
package com.belrirex.alertinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBootReceiver extends BroadcastReceiver
{     
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Intent i = new Intent(context, GPSservice.class);
		 context.startService(i);
 
    }

	
}
