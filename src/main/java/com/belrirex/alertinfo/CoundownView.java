/*
 * Counts down on screen and, when the timer runs out, starts a phone call to a fixed number and
 * closes.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CoundownView extends Activity {
	TextView display;
	CountDownTimer count;
	boolean isTimerStarted = false;
	/**
	 * 4000 ms split into 1000 ms ticks gives about four on-screen updates before onFinish.
	 */
	long startTime = 4000;  
	long intervel = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_down_view);
		display=(TextView) findViewById(R.id.count_down_timer_txt);

		 count = new mycounter(startTime, intervel);
		 count.start();

	}

	@Override
	protected void onDestroy() {
		// Closing the screen before the end stops the countdown, so no call is placed.
		count.cancel();
		super.onDestroy();
	}

	public class mycounter extends CountDownTimer {

		public mycounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// PLACE THE CALL WHEN THE COUNTDOWN ENDS.
		@Override
		public void onFinish() {

		    Intent intent = new Intent(Intent.ACTION_CALL);

		    // ACTION_CALL dials without a confirmation step and requires the CALL_PHONE
		    // permission.
		    intent.setData(Uri.parse("tel:" + "5550100199"));
		    startActivity(intent);
		    finish();
		
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left, so 2999 ms is shown as "2".
			display.setText("" + millisUntilFinished / 1000);

		}
	}

}
