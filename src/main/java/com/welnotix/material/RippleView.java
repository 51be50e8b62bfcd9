package com.welnotix.material;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welnotix.R;

/**
 * A clickable row that shows a ripple growing from the touch point, in rippleColor at
 * alphaFactor, and a tint while pressed when hover is true. Clicks go to the normal
 * View.OnClickListener.
 */
public class RippleView extends RelativeLayout 
{
	private static final int DURATION = 400;

	private int rippleColor = Color.WHITE;
	private float alphaFactor = 0.2f;
	private boolean hover = true;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;
	/**
	 * A progress of 1 means no ripple is drawn, so nothing shows before the first touch.
	 */
	private float progress = 1f;
	private ValueAnimator animator;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
		rippleColor = a.getColor(R.styleable.RippleView_rippleColor, rippleColor);
		alphaFactor = a.getFloat(R.styleable.RippleView_alphaFactor, alphaFactor);
		hover = a.getBoolean(R.styleable.RippleView_hover, hover);
		a.recycle();
		paint.setStyle(Paint.Style.FILL);
		// Clickable, so the layout gets the whole touch sequence and reports clicks even when no
		// child takes them.
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event starts a ripple; every event still reaches super so pressed state
		// and clicks work.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			touchX = event.getX();
			touchY = event.getY();
			startRipple();
		}
		return super.onTouchEvent(event);
	}

	private void startRipple() {
		// A new touch cancels the running ripple, so only one circle is animated at a time.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so the pressed tint appears and goes with the pressed state.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the tint and ripple lie on top of them.
		super.dispatchDraw(canvas);
		// Example: alphaFactor 0.2 gives alpha 51; the ripple fades from 51 to 0 as progress goes
		// to 1.
		int baseAlpha = (int) (255 * alphaFactor);
		if (hover && isPressed()) {
			paint.setColor(rippleColor);
			paint.setAlpha(baseAlpha);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		if (progress < 1f) {
			// The radius reaches the farthest corner from the touch point as the ripple fades.
			float dx = Math.max(touchX, getWidth() - touchX);
			float dy = Math.max(touchY, getHeight() - touchY);
			// Example: a touch at (30, 20) in a 200 x 100 view gives dx 170 and dy 80, a radius of
			// about 187.9.
			float maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
			paint.setColor(rippleColor);
			paint.setAlpha((int) (baseAlpha * (1f - progress)));
			canvas.drawCircle(touchX, touchY, maxRadius * progress, paint);
		}
	}
}
