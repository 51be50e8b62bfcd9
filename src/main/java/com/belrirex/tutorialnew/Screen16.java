/*
 * The last tutorial page: it shows an underlined link text and an image. A mostly vertical upward
 * swipe on the image closes the tutorial for an existing user by opening ResourcesScreen. The
 * page's previous and next actions only show a short toast.
 */
package com.belrirex.tutorialnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrirex.alertinfo.R;
import com.belrirex.alertinfo.ResourcesScreen;
import com.belrirex.utilities.UserInfo;

public class Screen16 extends Fragment {
	private Activity activity;
	private ImageView screen1;
	TextView link;
	String htmlString="www.safetyapp.example/support";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.slider16, container, false);
        
    	screen1=(ImageView) v.findViewById(R.id.screen1);
    	link=(TextView) v.findViewById(R.id.slider_link);
    	// The text is wrapped in an underline tag and rendered through Html.fromHtml so it looks
    	// like a link; no click handler is set here.
    	link.setText(Html.fromHtml("<u>"+htmlString+"</u>"));
    	screen1.setOnTouchListener(new View.OnTouchListener() {
    		private float downX;
			private float downY;
			private float moveX;
			private float moveY;
			private float upX;
			private float upY;
			private boolean negative;
			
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
					// Sets the field declared below the listener. Together with height, it limits
					// both the allowed sideways drift and the required upward distance to a
					// quarter of the view size.
					width=v.getWidth()/4;
					height=v.getHeight()/4;
					break;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getRawX();
					upY = event.getRawY();
					
					float difference_x=moveX-downX;
					if(difference_x<0){
						negative=true;
					} else {
						negative=false;
					}
					
					// a mostly horizontal swipe is ignored; an upward swipe closes the tutorial
					float slide=Math.abs(difference_x);
					// Example: a 400 px wide view allows 100 px of sideways drift. A swipe that
					// drifts 120 px returns false without closing, even if it also moved upward
					// far enough.
					if(width < slide){						
						result= false;		
					}else 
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
					 // Other actions return false and are not consumed.
					 result= false;
				}
				}
				return result;
			}
		});
        
        return v;
	}
	/**
	 * Set on each DOWN event in the touch listener to a quarter of the image width.
	 */
	protected int width;
	/**
	 * Shows a toast and does not change the page.
	 */
	protected void pervious() {
		Toast.makeText(activity, "That's it!", Toast.LENGTH_SHORT).show();
	}
	protected void next() {
		Toast.makeText(activity, "That's it!", Toast.LENGTH_SHORT).show();
	}
	
	
	protected void close() {

		// Only an existing user leaves the page.
		if(!UserInfo.isNewUser){
			Intent mov = new Intent(activity,ResourcesScreen.class);
			startActivity(mov);
			activity.finish();
		}
	}
}
