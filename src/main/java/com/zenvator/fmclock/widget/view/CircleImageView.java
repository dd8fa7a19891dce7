/*
 * Draws the view's drawable clipped to a circle, with a ring around it. onDraw picks the largest
 * circle that fits inside the view minus the ring width. It scales the image so its short side
 * matches that circle's diameter, centres it, and paints it through a BitmapShader. The ring is
 * painted last.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvator.fmclock.util.BitmapDrawableUtil;

/**
 * 圆形头像: the image is drawn in the largest centred circle, with a ring in borderColor.
 * Callers that change borderColor call invalidate.
 */
public class CircleImageView extends ImageView {

	/** Ring colour, as Color.parseColor reads it (e.g. "#888888"). */
	public String borderColor = "#888888";

	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ring thickness in pixels: 2dp, so 4px at density 2.
	 */
	private final float borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderWidth = 2 * getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 100x80 view at density 2 gives cx 50, cy 40 and radius 40 - 4 = 36.
		float radius = Math.min(cx, cy) - borderWidth;
		if (getDrawable() != null && radius > 0) {
			Bitmap bitmap = BitmapDrawableUtil.toBitmap(getDrawable());
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Scales the image to cover the circle, centred.
			float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			shader.setLocalMatrix(matrix);
			imagePaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, imagePaint);
		}
		// The colour is parsed on every draw, so a changed borderColor shows at the next
		// invalidate; Color.parseColor throws on a string it cannot read.
		borderPaint.setColor(Color.parseColor(borderColor));
		// The stroke is centred on this radius, so a 4px ring spans 36 to 40 in the example and
		// touches the view's short edge.
		canvas.drawCircle(cx, cy, Math.min(cx, cy) - borderWidth / 2, borderPaint);
	}
}
