/*
 * Menu screen with four tap targets: two open in-app screens through a delayed Gotonext thread,
 * one opens a web page, and one returns to the home activity. onClick ignores taps while a
 * previous Gotonext thread is alive, so repeated taps during its 500 ms wait do not start a second
 * screen. The home button and back key both start AlertHomeActivity and finish, animating only
 * when UserInfo.NavigateAnimationState is set.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belrirex.tutorialnew.MainSlider;
import com.belrirex.utilities.UserInfo;
import com.welnotix.material.RippleView;

public class ResourcesScreen extends Activity implements View.OnClickListener{
	RippleView alertTutorial,alertDemo,alertSafety;
	Gotonext nextThread;
	ImageView homeBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_screen);

		alertTutorial = (RippleView)findViewById(R.id.resource_tutorial);
		alertDemo = (RippleView)findViewById(R.id.resource_emergency_demo);
		alertSafety = (RippleView)findViewById(R.id.resource_safety_reso);
		homeBtn = (ImageView)findViewById(R.id.resource_home);

		alertTutorial.setOnClickListener(this);
		alertDemo.setOnClickListener(this);
		alertSafety.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two delayed targets create threads, but this guard blocks every target,
		// including home and the web page, until the current thread ends.
		if (nextThread != null && nextThread.isAlive()) return;
		switch(v.getId()){
		case R.id.resource_tutorial:
			// The "from" extra marks that the tutorial was opened from this path.
			nextThread = new Gotonext(new Intent(this, MainSlider.class).putExtra("from", "AlertHomeActivity"));
			nextThread.start();
			break;
		case R.id.resource_emergency_demo:	
			nextThread = new Gotonext(new Intent(this, DemoCallActivity.class));
			nextThread.start();
			break;
		case R.id.resource_safety_reso:	
			Intent move = new Intent(Intent.ACTION_VIEW);
			move.setData(Uri.parse("http://safety-app.example/resources/"));
			startActivity(move);		
			break;
		case R.id.resource_home:	
			Intent homeIntent = new Intent(ResourcesScreen.this, AlertHomeActivity.class);
			startActivity(homeIntent);
			finish();
			if(UserInfo.NavigateAnimationState)
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent homeIntent = new Intent(ResourcesScreen.this, AlertHomeActivity.class);
			startActivity(homeIntent);
			finish();
			if(UserInfo.NavigateAnimationState)
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
		}
		// The back key is still passed to super after finishing.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the given screen after a short delay, so the ripple animation can finish.
	 */
	class Gotonext extends Thread{
		Intent nextIntent;
		public Gotonext(Intent cls){
			nextIntent=cls;
		}
		@Override
		public void run() {
			super.run();
			try {
				// If interrupted, the wait ends early and the screen still opens.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ResourcesScreen.this.startActivity(nextIntent);
			// Finishing here means back from the opened screen does not return to this menu.
			finish();
			if(UserInfo.NavigateAnimationState)
				overridePendingTransition(UserInfo.IN_ANIMATION_FORWARD, UserInfo.OUT_ANIMATION_FORWARD);

		}
	}
}
