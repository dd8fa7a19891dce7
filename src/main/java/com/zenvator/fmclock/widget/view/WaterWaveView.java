/*
 * Draws a ripple of concentric grey circles around centerX and centerY, growing each by
 * expandSpeed pixels per onDraw. The list waves starts with one circle at initialRadius. It gains
 * another when the oldest reaches radiusLevel1, and another when the oldest reaches radiusLevel2.
 * Once three exist, it replaces the oldest with a new one when the oldest passes radiusLevel3 +
 * 21, so at most three remain after a draw. onDraw never invalidates, so each step happens only
 * when something else redraws the view, and callers set the public centre and radius fields before
 * drawing.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义水波纹view
 * 
 */
public class WaterWaveView extends View{
	private Context context;
	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// The paint is an anti-aliased 2 px stroke in opaque grey; onDraw resets its alpha for
		// each circle.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255,196,196,196);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	public WaterWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private class WaveCircle{
		public int centerX;
		public int centerY;
		public int radius;
		
		public WaveCircle(int centerX,int centerY,int radius){
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
		}
	}
	
	private List<WaveCircle> waves = new LinkedList<WaveCircle>();
	
	public int centerX;
	public int centerY;
	
	public int initialRadius = 0;
	public int radiusLevel1 = 0;
	public int radiusLevel2 = 0;
	public int radiusLevel3 = 0;
	
	public int expandSpeed = 3;
	
	
	private Paint paint;
	
	boolean useBuffer = false;
	Bitmap buffer = null;
	Canvas bufferCanvas = null;
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(waves.size() == 0){
			
			WaveCircle newWave = new WaveCircle(centerX,centerY,initialRadius);
			waves.add(newWave);
			
		}else if(waves.size() == 1){
			
			if(waves.get(0).radius >= radiusLevel1){
				//输出第二圈
				WaveCircle newWave = new WaveCircle(centerX,centerY,initialRadius);
				waves.add(newWave);
			}
			
		}else if(waves.size() == 2){
			
			if(waves.get(0).radius >= radiusLevel2){
				//输出第三圈
				WaveCircle newWave = new WaveCircle(centerX,centerY,initialRadius);
				waves.add(newWave);
			}
			
		}else if(waves.size() == 3){
			
			if(waves.get(0).radius >= radiusLevel3+21){
				//输出第四圈
				WaveCircle newWave = new WaveCircle(centerX,centerY,initialRadius);
				waves.add(newWave);
				
				// Adding before removing keeps the count at three.
				waves.remove(waves.get(0));
			}
		}
		
		for (int i = 0; i < waves.size(); i++) {
			
			// Alpha fades by band, from 255 inside initialRadius to 55 past radiusLevel3. The
			// comparisons are strict, so a radius exactly on a boundary, such as a new circle at
			// initialRadius, gets alpha 5.
			if(waves.get(i).radius<initialRadius){
				paint.setARGB(255,196,196,196);
			}else if(waves.get(i).radius>initialRadius & waves.get(i).radius<radiusLevel1){
				paint.setARGB(205,196,196,196);
			}else if(waves.get(i).radius>radiusLevel1 & waves.get(i).radius<radiusLevel2){    			
				paint.setARGB(155,196,196,196);
			}else if(waves.get(i).radius>radiusLevel2 & waves.get(i).radius<radiusLevel3){
				paint.setARGB(105,196,196,196);
			}else if(waves.get(i).radius>radiusLevel3){
				paint.setARGB(55,196,196,196);
			}else{
				paint.setARGB(5,196,196,196);
			}
				
			if(useBuffer){
				bufferCanvas.drawCircle(waves.get(i).centerX, waves.get(i).centerY, waves.get(i).radius, paint);
			}else{
				canvas.drawCircle(waves.get(i).centerX, waves.get(i).centerY, waves.get(i).radius, paint);
			}
			
			// Growth follows drawing: with initialRadius 30 and expandSpeed 3, a circle is drawn
			// at 30, then 33, then 36.
			waves.get(i).radius += expandSpeed;
		}
		
		// In buffer mode, circles go to bufferCanvas and are copied onto the view, then the buffer
		// is cleared with transparent SRC. buffer and bufferCanvas must exist whenever useBuffer
		// is true.
		if(useBuffer){
			canvas.drawBitmap(buffer, 0, 0, paint);
			bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		}
	}
}
