package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Expandable height GridView. GridView which isn't scrolling, but showing all
 * the elements at once. Could be used in place of ScrollView with childe
 * GridView
 */
public class WrapContentGridView extends GridView
{

  public WrapContentGridView(Context context)
  {
    super(context);
  }

  public WrapContentGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public WrapContentGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Under wrap_content the grid is measured with an effectively unlimited AT_MOST height, so it
   * reports the full height of all rows and never scrolls itself.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int heightSpec;

    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
    {
      // The two leftmost bits in the height measure spec have
      // a special meaning, hence we can't use them to describe height.
      heightSpec = View.MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
    }
    else
    {
      // Any other height should be respected as is.
      heightSpec = heightMeasureSpec;
    }

    super.onMeasure(widthMeasureSpec, heightSpec);
  }

}
