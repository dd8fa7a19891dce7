/*
 * Adds rippleAmount circle views behind the layout's children and builds a single AnimatorSet that
 * scales each one from 1 to rb_scale and fades it out, repeating forever. The ripples are
 * staggered by duration / amount. The views stay invisible until startRippleAnimation shows them
 * and starts the set. Detaching from the window cancels the set, and reattaching starts it again
 * while the animating flag is set.
 */
package com.zenvator.fmclock.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zenvator.fmclock.R;

import java.util.ArrayList;

/**
 * 波纹背景: circles that grow from the centre and fade out, one after another, behind the
 * layout's children. Set by the rb_* attributes; startRippleAnimation starts them.
 */
public class RippleBackground extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is 0 for filled ripples; RippleView insets its circle by this amount so a stroke is not
	 * clipped.
	 */
	private float strokeWidth;
	private final ArrayList<View> ripples = new ArrayList<View>();
	private AnimatorSet animatorSet;
	/**
	 * Stays true after detaching, so onAttachedToWindow knows to restart the set.
	 */
	private boolean animating;

	public RippleBackground(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
		int color = a.getColor(R.styleable.RippleBackground_rb_color, 0xff0099cc);
		strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density);
		float radius = a.getDimension(R.styleable.RippleBackground_rb_radius, 64 * density);
		int duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
		int amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
		float scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
		// 0 fills the circles, 1 draws only their outline.
		int type = a.getInt(R.styleable.RippleBackground_rb_type, 0);
		a.recycle();

		paint.setColor(color);
		if (type == 0) {
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		}

		// Each ripple view is a square that holds the circle plus its stroke. With the defaults
		// (filled, 64dp) it is 128dp across.
		int size = (int) (2 * (radius + strokeWidth));
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT, TRUE);
		// With the defaults, 3000 / 6 gives ripple i a start delay of i * 500 ms, so the circles
		// appear evenly spaced over one cycle.
		int delay = duration / amount;
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < amount; i++) {
			View ripple = new RippleView(context);
			ripple.setVisibility(INVISIBLE);
			// Inserting at index i puts the ripples before any other children, so they are drawn
			// underneath them.
			addView(ripple, i, params);
			ripples.add(ripple);
			// All three animators of a ripple share the same delay and duration, so it grows and
			// fades together.
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1.0f, scale), i * delay, duration));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1.0f, scale), i * delay, duration));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1.0f, 0f), i * delay, duration));
		}
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeat(ObjectAnimator animator, int delay, int duration) {
		// The start delay applies only before the first run; later repeats restart at once, which
		// keeps the stagger set at the start.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}

	public void startRippleAnimation() {
		if (!animating) {
			for (View ripple : ripples) {
				ripple.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animating = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isStarted stops a second start when the set is still running.
		if (animating && !animatorSet.isStarted()) {
			animatorSet.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animating) {
			animatorSet.cancel();
		}
	}

	private class RippleView extends View {
		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = Math.min(getWidth(), getHeight()) / 2f;
			// The centre is (r, r), the middle of the square view; shrinking by strokeWidth keeps
			// a stroked outline inside the view's bounds.
			canvas.drawCircle(r, r, r - strokeWidth, paint);
		}
	}
}
