/*
 * Progress bar drawn as one thick line spanning a share of the screen width; setProgress only
 * stores the percentage, so the bar changes on the next redraw.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgessImageView extends View {
	private int screenWidth;

	public void setProgress(int progress) {
		this.progress = progress;
	}

	private Paint paint = new Paint();
	private int progress;

	public ProgessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.parseColor("#ffF75D10"));
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public ProgessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#ffF75D10"));
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public ProgessImageView(Context context) {
		super(context);
		paint.setColor(Color.parseColor("#ffF75D10"));
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// e.g. progress 49 on a 1080-pixel screen gives 50/100 × 1080 = 540; progress 99 reaches
		// full width.
		int right = (int) ((progress + 1) / 100f * screenWidth);
		int height = getHeight();
		paint.setAntiAlias(true);
		// A stroke twice the view height makes the slanted line far thicker than the view, which
		// clips it.
		paint.setStrokeWidth(height * 2);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0, 0, right, height, paint);
	}
}
