/*
 * Shows the first tutorial image and watches it for an upward swipe. The touch listener records
 * the raw down position, updates it on each move, and on release compares the vertical travel with
 * a quarter of the view height. A long enough upward swipe calls close(), which sends a returning
 * user to ResourcesScreen and finishes the host activity.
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

public class Screen1 extends Fragment {
	private ImageView screen1;
	/**
	 * Saved in onAttach so close() can start the next screen and finish the host.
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
		View v = inflater.inflate(R.layout.slider1, container, false);

		screen1 = (ImageView) v.findViewById(R.id.screen1);

		screen1.setOnTouchListener(new View.OnTouchListener() {

			// Listener state that belongs to this one view; every ACTION_DOWN resets it, so a tap
			// with no moves gives zero travel.
			private float downX, downY, moveX, moveY;
			private int height;

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					downX = event.getRawX();
					downY = event.getRawY();
					moveX = downX;
					moveY = downY;

					// Threshold in pixels: an 800 px tall view gives 200, so lifting at 650 after
					// pressing at 900 (250 up) closes.
					height = v.getHeight() / 4;

					break;

				case MotionEvent.ACTION_UP:

					float difference_x = moveX - downX;

					float difference = Math.abs(difference_x);

					// an upward swipe longer than a quarter of the view closes the tutorial
					if (moveY < downY && (Math.abs(downY - moveY)) > height)

					{
						Log.e("close", "close");
						// A closing swipe is reported as not consumed; any other release is
						// consumed.
						consumed = false;
						close();
					} else {
						consumed = true;

					}
					break;

				case MotionEvent.ACTION_MOVE:
					moveX = event.getRawX();
					moveY = event.getRawY();
					break;

				// Other actions such as cancel are left unconsumed and do not reset the stored
				// positions.
				default:
					consumed = false;
					break;

				}

				return consumed;
			}
		});
		return v;
	}

	/**
	 * Does nothing for a new user, so the swipe can't skip the tutorial.
	 */
	protected void close() {
		if (UserInfo.isNewUser == false) {
			Intent mov = new Intent(activity, ResourcesScreen.class);
			startActivity(mov);

			activity.finish();
		}
	}
}
