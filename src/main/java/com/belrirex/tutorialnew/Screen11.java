/*
 * Shows the eleventh tutorial image and closes the tutorial on a long upward swipe. Only the
 * vertical raw coordinate is tracked: it is stored on down, updated on each move, and tested on
 * release against a quarter of the image height. Passing the test calls close(), which for a
 * returning user opens ResourcesScreen and finishes the host activity.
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

public class Screen11 extends Fragment {
	private ImageView screen1;
	/**
	 * Set in onAttach and used by close().
	 */
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slider11, container, false);

		screen1 = (ImageView) v.findViewById(R.id.screen1);

		screen1.setOnTouchListener(new View.OnTouchListener() {

			// Reset on every ACTION_DOWN, so a release without moves has zero travel.
			private float downY, moveY;
			private int height;

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					downY = event.getRawY();
					moveY = downY;

					// e.g. a 1000 px view gives 250; pressing at 700 and lifting at 400 travels
					// 300 upward and closes.
					height = v.getHeight() / 4;

					break;

				case MotionEvent.ACTION_UP:

					// an upward swipe longer than a quarter of the view closes the tutorial
					if (moveY < downY && (Math.abs(downY - moveY)) > height) {
						Log.e("close", "close");
						consumed = false;
						close();
					} else {
						consumed = true;

					}
					break;

				case MotionEvent.ACTION_MOVE:
					moveY = event.getRawY();
					break;

				default:
					// Unhandled actions such as cancel return false.
					consumed = false;
					break;

				}

				return consumed;
			}
		});
		return v;
	}

	/**
	 * New users are not let out of the tutorial.
	 */
	protected void close() {
		if (UserInfo.isNewUser == false) {
			Intent mov = new Intent(activity, ResourcesScreen.class);
			startActivity(mov);

			activity.finish();
		}
	}
}
