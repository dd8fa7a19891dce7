/*
 * A TextView that always reports itself focused, so TextView behaviour tied to focus, such as
 * marquee scrolling of ellipsized text, runs even without real focus.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 
 * 自定义TextView类 
 */  
public class FocusedTextView extends TextView {  
      
    public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {  
            super(context, attrs, defStyle);  
    }  
      
    public FocusedTextView(Context context, AttributeSet attrs) {  
            super(context, attrs);  
    }  
      
    public FocusedTextView(Context context) {  
            super(context);  
    }  
      
    @Override  
    public boolean isFocused() {  
            return true;  
    }  
}
