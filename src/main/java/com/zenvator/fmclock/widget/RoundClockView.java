/*
 * Draws the seven weekday labels, Monday to Sunday, along an arc over the image. Days set in
 * dayStates are green and the others light gray. The ring is inset inside the drawable's bounds,
 * and each label gets an equal slice of a 140 degree span.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundClockView extends ImageView {

	private boolean[] dayStates = new boolean[7];

	RectF ringBounds = new RectF();

	Paint paint = new Paint();

	public RoundClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable mDrawable = getDrawable();
		if (mDrawable != null) {
			Rect rect = mDrawable.getBounds();
			int w = (rect.right - rect.left) / 2;
			int h = (rect.bottom - rect.top) / 2;
			float margin = 0.35F;
			// Each side is inset by 35% of the half-width or half-height, e.g. a 200 px wide
			// drawable gives a ring from 35 to 165 px across.
			ringBounds.left = rect.left + w * margin;
			ringBounds.right = rect.right - w * margin;
			ringBounds.top = rect.top + h * margin;
			ringBounds.bottom = rect.bottom - h * margin;
			int daysLength = dayStates.length;
			// 140 / 7 gives 20 degrees per day; starting at 200 degrees, clockwise from three
			// o'clock, the slices start at 200, 220 and so on up to 320, across the top of the
			// ring.
			int eachRoundSize = 140 / daysLength;
			int startAngle = 360 - 160;
			for (int i = 0; i < daysLength; i++, startAngle += eachRoundSize) {
				paint.setTextSize(h * 0.18F);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				if (dayStates[i])
					paint.setColor(Color.GREEN);
				else
					paint.setColor(Color.LTGRAY);
				// Arc starts drawing from right third o'clock
				// Adjust it to drawing start from left and offset more 20
				// degrees
				// so it looks like startAngle from 9 o'clock
				String text = "";
				text += "一二三四五六日".charAt(i);

				// angle in degrees covered by the text on the ring
				float angle = paint.measureText(text)
						/ ((ringBounds.right - ringBounds.left) / 2 * (float) Math.PI)
						* 180;
				// Dividing the text width by half the circumference (radius times pi) and
				// multiplying by 180 turns arc length into degrees; the start is moved by half the
				// leftover so the label sits centered in its 20 degree slice.
				Path path = new Path();
				path.addArc(ringBounds, startAngle + (eachRoundSize - angle)
						/ 2, startAngle + eachRoundSize);
				canvas.drawTextOnPath(text, path, 0, 0, paint);
			}
		}
	}

}
