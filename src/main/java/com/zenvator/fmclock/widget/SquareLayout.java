/*
 * A RelativeLayout that ignores the height it is offered and measures itself and its children at
 * its full default width, with a height of 0.8 of that width.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.math.BigDecimal;

/**用于获取正方形布局，修改宽高比即可更改长方形的比例，但会留两侧空隙（仅用于相较显示屏宽高都要小的内容）
 * 依赖于相对布局
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int result = getMeasuredWidth() * 1;
		int childWidthSize = BigDecimal.valueOf(result).intValue();
		// height is 0.8 of the width
		int childHeightSize = new BigDecimal(result * 0.8).intValue();

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
