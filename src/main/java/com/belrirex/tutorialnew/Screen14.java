/*
 * A tutorial image page whose upward swipe, more than a quarter of the image height, sends an
 * existing user to ResourcesScreen and finishes the host activity; for a new user the swipe does
 * nothing.
 */
package com.belrirex.tutorialnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.ResourcesScreen;
import com.belrirex.utilities.UserInfo;

public class Screen14 extends Fragment {
	private Activity activity;
	private ImageView screen1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for close, which needs it to launch the next activity and to finish the current
		// one.
		this.activity = activity;

	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.slider14, container, false);
        
    	screen1=(ImageView) v.findViewById(R.id.screen1);
    	// DOWN stores the start point and threshold, MOVE stores the latest point, and UP decides;
    	// the tracking fields belong to this listener alone.
    	screen1.setOnTouchListener(new View.OnTouchListener() {
    		private float downX;
			private float downY;
			private float moveX;
			private float moveY;
			
			int height;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result=true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getRawX();
					downY = event.getRawY();
					moveX = downX;
					moveY = downY;
					// Integer division: a 602 px view gives 150, so an upward move of 151 px or
					// more is needed.
					height=v.getHeight()/4;
					
					break;
				}
				case MotionEvent.ACTION_UP: {
					// an upward swipe longer than a quarter of the view height closes the tutorial
					if(moveY< downY && Math.abs(downY-moveY)>height){
						Log.e("close", "close");
						close();
						result=false;
					} 
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					
					moveX = event.getRawX();
					moveY = event.getRawY();
					
					break;
				}
				default:{
					 // Any other action falls here and returns false.
					 result= false;
				}
				}
				return result;
			}
		});
        
        return v;
	}
	protected void close() {
		// New users stay on the page.
		if(!UserInfo.isNewUser){
   		 Intent mov = new Intent(activity,ResourcesScreen.class);
   		 startActivity(mov);
   		 activity.finish();
		}
	}
}
