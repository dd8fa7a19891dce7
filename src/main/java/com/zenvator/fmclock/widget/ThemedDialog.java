/*
 * Dialog built with an explicit theme resource; the configure hook runs right after the superclass
 * constructor.
 */
package com.zenvator.fmclock.widget;

import android.app.Dialog;
import android.content.Context;

public class ThemedDialog extends Dialog
{

  public ThemedDialog(Context context, int theme)
  {
    super(context, theme);
    configure(context);
  }

  private void configure(Context context)
  {
  }

}
