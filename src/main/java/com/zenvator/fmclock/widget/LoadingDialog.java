/*
 * Wraps an AlertDialog showing an inflated loading layout with a message, and dismisses it by
 * itself after about a minute. show starts a Timer whose task ticks once per second on the timer's
 * thread and counts elapsedSeconds. When the count reaches 60, the task calls dismiss, which also
 * cancels the timer. Calling show again cancels any earlier timer and restarts the count from
 * zero.
 */
package com.zenvator.fmclock.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvator.fmclock.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {

  private AlertDialog dialog;

  private TextView messageView;

  private int elapsedSeconds;

  private Timer timer;

  public LoadingDialog(Context context)
  {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
    messageView = (TextView)dialogView.findViewById(R.id.loadview_textview);
    // Default message; the two-argument constructor replaces it after this constructor has run.
    messageView.setText("正在提交到服务器...");
    dialog = new AlertDialog.Builder(context).setView(dialogView).create();
  }

  public LoadingDialog(Context context, String message)
  {
    this(context);
    messageView.setText(message);
  }

  public void show()
  {
    try
    {
      dialog.show();
      if (timer != null)
      {
        timer.cancel();
      }
      elapsedSeconds = 0;
      timer = new Timer();
      // The first tick runs at once with the count at 0, and each tick raises it by one, so the
      // check sees 60 on the tick at about 60 seconds.
      timer.schedule(new TimeoutTask(), 0, 1000);
    }
    catch (Exception e)
    {

    }
  }

  public void dismiss()
  {
    try
    {
      dialog.dismiss();
      if (timer != null)
      {
        timer.cancel();
        timer = null;
      }
    }
    catch (Exception e)
    {

    }
  }

  private class TimeoutTask extends TimerTask
  {
    @Override
    public void run()
    {
      if (elapsedSeconds >= 60)
      {
        dismiss();
      }
      elapsedSeconds++;
    }
  }
}
