/*
 * A dial that draws a white ring with a green arc over its image and lets the user drag a thumb
 * drawable around it. progress holds the thumb's absolute angle in degrees, clockwise from three
 * o'clock, with screen y growing downward. setAngle, getAngle and the listener use angles relative
 * to startAngle, limited to maxAngle. segmentAt turns a touch into an angle and isNearSegment
 * accepts it only near the ring; thumbRectAt places the thumb on the ellipse of the drawable's
 * bounds for both drawing and hit tests.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.SleepFragment;

import java.math.BigDecimal;

/**
 * 类似温度调节器的Widget, 可拖动Thumb至任一角度
 * 支持 Drawable.setState
 */
public class RoundProgressBar extends ImageView implements View.OnTouchListener {

    private Drawable dragDrawable;

    private int progress;
    private int lastX;
    private int lastY;
    private int startAngle;
    private int maxAngle = 360;
    /**
     * Inset applied to the drawable's bounds before they serve as the ellipse the thumb follows.
     */
    private int dragPadding;
    private boolean dragEnabled;
    /**
     * Cleared when a drag leaves the ring, so later moves are ignored until a down, up or cancel
     * event sets it again.
     */
    private boolean tracking;
    private OnProgressChangeListener listener;

    public RoundProgressBar(Context context) {
        super(context);
        dragEnabled = true;
        tracking = true;
        init(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragEnabled = true;
        tracking = true;
        init(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragEnabled = true;
        tracking = true;
        init(context);
    }

    private void init(Context context) {
        dragDrawable = context.getResources().getDrawable(
                R.drawable.round_progressbar_default_drag_drawable_selector);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // thumbRectAt is null while no image drawable is set, and then only the image itself is
        // drawn.
        Rect dragRect = thumbRectAt(progress);
        if (dragRect == null)
            return;

        dragDrawable.setBounds(dragRect);
        canvas.save();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // 未被选择部分
        if (progress * 1.0f + 90 != 360) {
            paint.setARGB(255, 126, 255, 116);
        } else {
            // Alpha 0 hides the arc when progress is 270, where the sweep would come to a full 360
            // degrees.
            paint.setARGB(000, 255, 255, 255);
        }
        RectF rect = new RectF(getDrawable().getBounds());
        // The arc's rectangle is the drawable's bounds moved 18 dp right and down, then shrunk by
        // 5 px on each side.
        int move = dpToPx(getContext(), 18);
        rect.offsetTo(getDrawable().getBounds().left + move, move + getDrawable().getBounds().top);
        RectF rectRound = new RectF(rect.left + 5, rect.top+5, rect.right-5, rect.bottom-5);
        Paint paintRound = new Paint();
        paintRound.setStrokeWidth(2);
        paintRound.setStyle(Paint.Style.STROKE);
        paintRound.setAntiAlias(true);
        paintRound.setARGB(255, 255, 255, 255);
        canvas.drawArc(rectRound, 9, 360, false, paintRound);
        float angle = 0;
        // The green arc starts at twelve o'clock (-90) and sweeps progress + 90, wrapped below
        // 360, so it ends at the thumb: progress 0 sweeps 90 to three o'clock, progress 300 sweeps
        // 30.
        if (progress * 1.0f + 90 > 360) {
            angle = progress * 1.0f + 90 - 360;
        } else {
            angle = progress * 1.0f + 90;
        }
        canvas.drawArc(rectRound, -90, angle, false, paint);
        
        canvas.restore();
        canvas.save();
        // Thumb coordinates are relative to the padded content area, so the canvas is shifted by
        // the padding before the thumb is rotated by progress about its own center.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.rotate(progress, dragRect.exactCenterX(), dragRect.exactCenterY());
        dragDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if(SleepFragment.alarmPanelShown==false){
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            tracking = true;
	            // no break, handle move event diectly
	
	        case MotionEvent.ACTION_MOVE:
	            if (dragEnabled && tracking) {
	                int x = (int) event.getX() - getPaddingLeft();
	                int y = (int) event.getY() - getPaddingTop();
	                // Moves of 3 px or less on both axes from the last accepted point are dropped;
	                // up and cancel reset that point to 0,0.
	                if (Math.abs(x - lastX) > 3 || Math.abs(y - lastY) > 3) {
	                    lastX = x;
	                    lastY = y;
	                } else {
	                    // filter multiple fast events
	                    setPressedState();
	                    break;
	                }
	                // The touch counts only if it lies near the ring point at its own angle, that
	                // is, close to the ring rather than far inside or outside it.
	                int angle = segmentAt(x, y);
	                if (isNearSegment(angle, x, y)) {
	                    // With startAngle 270 and maxAngle 180, a touch at 30 gives 120 and moves
	                    // the thumb, while one at 100 gives 190 and is refused; a refused touch
	                    // keeps tracking only while it stays near the current thumb.
	                    if (normalizeAngle(angle - startAngle) <= maxAngle) {
	                        int oldProgress = getAngle();
	                        progress = angle;
	                        invalidate();
	                        int newProgress = getAngle();
	                        if (listener != null)
	                            listener.onProgressChanged(oldProgress, newProgress, maxAngle);
	                    } else if (isNearSegment(progress, x, y)) {
	                        // OK
	                    } else {
	                        tracking = false;
	                    }
	                } else {
	                    tracking = false;
	                }
	                if (tracking)
	                    setPressedState();
	                else
	                    setNormalState();
	            } else {
	                setNormalState();
	                return false;
	            }
	            break;
	
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            lastX = lastY = 0;
	            tracking = true;
	            setNormalState();
	            break;
	
	        default:
	            return false;
	        }
	        // A move that left the ring returns false here, so the view stops consuming the
	        // gesture.
	        return tracking;
    	}
    	// touches are consumed while the alarm panel is shown
    	return true;
    }

    private void setPressedState() {
        if (dragDrawable.isStateful()) {
            // setState returns true only when the drawable's look changes, so a redraw is
            // requested only then.
            if (dragDrawable.setState(new int[] { android.R.attr.state_pressed })) {
                invalidate();
            }
        }
    }

    private void setNormalState() {
        if (dragDrawable.isStateful()) {
            if (dragDrawable.setState(new int[] { android.R.attr.state_empty })) {
                invalidate();
            }
        }
    }

    private boolean isNearSegment(int angle, int x, int y) {
        Rect rect;
        // The ring-point rectangle is grown by 30 px on every side (a negative inset) before the
        // hit test; the -1 from segmentAt means no direction and never matches.
        if (angle != -1 && (rect = thumbRectAt(angle)) != null) {
            int margin = -30;
            rect.inset(margin, margin);
            return rect.contains(x, y);
        } else {
            return false;
        }
    }

    private int segmentAt(int x, int y) {
        int angle = -1;
        // Angles are measured from the center of the padded drag rect; atan only covers -90 to 90,
        // so left-side touches get 180 added, e.g. offset (-10, -10) gives 45 + 180 = 225, up and
        // to the left.
        Rect rect = getDragRect();
        if (rect != null) {
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            int deltaX = x - centerX;
            int deltaY = y - centerY;
            if ((deltaX != 0) || (deltaY != 0)) {
                if (deltaX == 0 && deltaY > 0)
                    angle = 90;
                else if (deltaX == 0 && deltaY < 0)
                    angle = 270;
                else {
                    angle = (int) (Math.atan((double) deltaY / deltaX) * 180 / Math.PI);
                    if (deltaX < 0)
                        angle += 180;
                }
                angle = normalizeAngle(angle);
            }
        }
        return angle;
    }

    private Rect thumbRectAt(int progress) {
        Rect rect = getDragRect();
        if (rect == null) {
            return null;
        }

        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int radiusX = rect.right - centerX;
        int radiusY = rect.bottom - centerY;
        int x, y;
        // Straight down and straight up are handled separately because tan has no finite value at
        // 90 and 270 degrees.
        if (progress == 90) {
            x = centerX;
            y = centerY + radiusX;
        } else if (progress == 270) {
            x = centerX;
            y = centerY - radiusX;
        } else {
            double angle = progress * Math.PI / 180;
            double t = Math.tan(angle);
            double squareRadiusX = radiusX * radiusX;
            double squareRadiusY = radiusY * radiusY;
            // Elsewhere the point is where the line y = x·tan meets the ellipse x²/a² + y²/b² = 1,
            // and offsetX turns negative for angles between 90 and 270, left of center.
            double offsetX = Math
                    .sqrt((squareRadiusX * squareRadiusY)
                            / (squareRadiusY + t * t * squareRadiusX));
            if (progress > 90 && progress < 270)
                offsetX = -offsetX;
            x = (int) (offsetX + centerX);
            y = (int) (centerY + t * offsetX);
        }

        // The result has the thumb drawable's intrinsic size, centered on the computed point.
        rect = new Rect();
        rect.right = dragDrawable.getIntrinsicWidth();
        rect.bottom = dragDrawable.getIntrinsicHeight();
        rect.offset(x - rect.centerX(), y - rect.centerY());
        return rect;
    }

    private Rect getDragRect() {
        Drawable d = getDrawable();
        if (d == null)
            return null;

        int w = getWidth() - getPaddingRight() - getPaddingLeft();
        int h = getHeight() - getPaddingBottom() - getPaddingTop();
        // Halving the content size gives its center, and the drawable's bounds, inset by
        // dragPadding, are recentered there.
        w >>>= 1;
        h >>>= 1;
        Rect r = d.copyBounds();
        r.inset(dragPadding, dragPadding);
        r.offset(w - r.centerX(), h - r.centerY());
        return r;
    }

    public void setAngle(int angle) {
        // With startAngle 270, setAngle(100) stores progress 10, and getAngle turns 10 back into
        // 100.
        if (angle > maxAngle)
            angle = maxAngle;

        this.progress = normalizeAngle(startAngle + angle);
        invalidate();
    }

    public int getAngle() {
        return normalizeAngle(progress - startAngle);
    }

    public void setStartAngle(int angle) {
        this.startAngle = angle;
    }

    public void setMaxAngle(int maxAngle) {
        // Relative angles are normalized to 0 to 359, so a maxAngle of 360 accepts every touch
        // angle.
        if (maxAngle > 360)
            maxAngle = 360;
        else if (maxAngle < 0)
            maxAngle = 0;

        this.maxAngle = maxAngle;
    }

    public int getMaxAngle() {
        return maxAngle;
    }

    public void setDragPadding(int padding) {
        dragPadding = padding;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public final int normalizeAngle(int angle) {
        // Java's % keeps the dividend's sign, so -30 stays -30 and is lifted to 330; 725 becomes
        // 5.
        angle %= 360;
        if (angle < 0)
            angle += 360;
        return angle;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest, e.g. 18 dp at density 1.33 is 23.94,
        // which becomes 24.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static interface OnProgressChangeListener {
        public void onProgressChanged(int oldAngle, int newAngle, int maxAngle);
    }

    // 该控件的大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),                
            getDefaultSize(0, heightMeasureSpec));
        int result = getMeasuredWidth() * 1;
        BigDecimal bdResult = new BigDecimal(result);
        int resultInt = bdResult.intValue();
        result = getMeasuredHeight() * 1;
        BigDecimal bdResult2 = new BigDecimal(result);
        int resultInt2 = bdResult2.intValue();
        // The smaller of the default width and height becomes an exact size for both, e.g. 480 by
        // 300 is measured as 300 by 300.
        resultInt = resultInt > resultInt2 ? resultInt2 : resultInt;       
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(new BigDecimal(resultInt).intValue(), MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
