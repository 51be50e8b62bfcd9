/*
 * Shows one tutorial page whose image closes the tutorial on a long upward swipe. The touch
 * listener keeps the start and last-moved raw positions, checks the swipe on release, and calls
 * close, which leaves for ResourcesScreen only when UserInfo.isNewUser is false.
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

public class Screen4 extends Fragment {
	private Activity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for close, which builds its Intent from this activity and finishes it; close
		// assumes onAttach has already run.
		this.activity = activity;
	}
	private ImageView screen1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.slider4, container, false);

		screen1 = (ImageView) v.findViewById(R.id.screen1);
		
		screen1.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY, moveX, moveY;
			private int height;

			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getRawX();
					downY = event.getRawY();
					moveX = downX;
					moveY = downY;
					// The threshold is fixed per gesture by integer division, e.g. an 800-pixel
					// image gives 200; resetting moveX/moveY above means a tap with no move never
					// closes.
					height = v.getHeight() / 4;
					// Returning true on DOWN is what makes Android deliver the later MOVE and UP
					// events to this listener.
					result = true;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					moveX = event.getRawX();
					moveY = event.getRawY();
					result = true;
					break;
				}
				case MotionEvent.ACTION_UP: {

					float difference_x = moveX - downX;
					float abs_difference_x = Math.abs(difference_x);

					// an upward swipe longer than a quarter of the view closes the tutorial
					if (moveY < downY && (Math.abs(downY - moveY) > (height))) {
						Log.e("close", "close");
						close();
						result = false;
					} else {
						result = true;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					result = false;
					break;
				}
				}
				return result;
			}
		});
		return v;

	}

	protected void close() {
		if (!UserInfo.isNewUser) {
			Intent mov = new Intent(activity, ResourcesScreen.class);
			startActivity(mov);
			activity.finish();
		}
	}
}
