/*
 * Shows a landscape demo-call screen whose text uses a font from assets, and sends the user onward
 * from it. Both buttons and the back key start another screen and finish this one, so it does not
 * stay on the back stack. When the static UserInfo.NavigateAnimationState flag is set, a
 * transition pair from UserInfo is applied right after.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrirex.utilities.UserInfo;

public class DemoCallingLandScreen extends Activity implements View.OnClickListener
{

	TextView demo1, makeAnotherCall;
	ImageView homeBtn;
	Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.demo_calling_land);

		// The typeface is read from assets on every creation and applied only to the demo text.
		typeFace = Typeface.createFromAsset(getAssets(), "square.ttf");

		demo1 = (TextView) findViewById(R.id.demo_txt);
		demo1.setTypeface(typeFace);

		makeAnotherCall = (TextView) findViewById(R.id.demo_calling_land_make_another_cal);
		makeAnotherCall.setOnClickListener(this);

		homeBtn = (ImageView) findViewById(R.id.demo_calling_land_home_btn);
		homeBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Returning to the demo call uses the backward animation pair, while the home button
			// below uses the from-bottom pair.
			case R.id.demo_calling_land_make_another_cal:
				Intent mov = new Intent(this, DemoCallActivity.class);
				startActivity(mov);
				finish();
				if (UserInfo.NavigateAnimationState)
				{
					this.overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
				}

				break;

			case R.id.demo_calling_land_home_btn:
				Intent movv = new Intent(this, AlertHomeActivity.class);
				startActivity(movv);
				finish();
				if (UserInfo.NavigateAnimationState)
				{
					this.overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM,
							UserInfo.OUT_ANIMATION_FROM_BOTTOM);
				}
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the resources screen rather than returning to the caller, and the event still
		// goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mov = new Intent(this, ResourcesScreen.class);
			startActivity(mov);
			finish();
			if (UserInfo.NavigateAnimationState)
			{
				this.overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
