/*
 * Shows the tenth tutorial image with the same swipe-up exit as the other slides. Raw coordinates
 * are stored on down, refreshed on every move, and checked on release: travel upward beyond a
 * quarter of the image height triggers close(). A user who is not new is then taken to
 * ResourcesScreen and the hosting activity ends.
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

public class Screen10 extends Fragment {
	private ImageView screen1;
	/**
	 * Host activity kept from onAttach for close().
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
		View v = inflater.inflate(R.layout.slider10, container, false);

		screen1 = (ImageView) v.findViewById(R.id.screen1);

		screen1.setOnTouchListener(new View.OnTouchListener() {

			// X coordinates are tracked too, but only the Y values decide whether to close.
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

					// Quarter of the view height, fixed at press time; e.g. 1200 px gives 300, so
					// a 300 px swipe is not enough.
					height = v.getHeight() / 4;

					break;

				case MotionEvent.ACTION_UP:

					float difference_x = moveX - downX;

					float difference = Math.abs(difference_x);

					// an upward swipe longer than a quarter of the view closes the tutorial
					if (moveY < downY && (Math.abs(downY - moveY)) > height) {
						Log.e("close", "close");
						// Returns false when closing; otherwise true.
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
	 * Leaves the activity only when UserInfo.isNewUser is false.
	 */
	protected void close() {
		if (UserInfo.isNewUser == false) {
			Intent mov = new Intent(activity, ResourcesScreen.class);
			startActivity(mov);

			activity.finish();
		}
	}
}
