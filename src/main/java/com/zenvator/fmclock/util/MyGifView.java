/*
 * Plays the bundled loading animation. It decodes the animation as a Movie when constructed, and
 * on each draw seeks to the elapsed time modulo the duration, then requests another draw, so it
 * loops while visible.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenvator.fmclock.R;

public class MyGifView extends View {
	private Movie movie;
	private long startTime;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		movie = Movie.decodeStream(getResources().openRawResource(R.drawable.loading));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		// A startTime of 0 marks the first draw, which anchors the animation clock.
		if (startTime == 0) {
			startTime = curTime;
		}
		if (movie != null) {
			int duration = movie.duration();
			// For example, 2500 ms elapsed with a 1000 ms movie shows the frame at 500 ms.
			int relTime = (int) ((curTime - startTime) % duration);
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			invalidate();
		}
		super.onDraw(canvas);
	}
}
