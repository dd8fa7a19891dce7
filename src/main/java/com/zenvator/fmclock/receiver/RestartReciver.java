/*
 * Whenever any broadcast reaches this receiver while AlarmService's static started flag is false,
 * it starts that service again through its action string rather than its class.
 */
package com.zenvator.fmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.service.AlarmService;

/**
 * 如果AlarmService静态变量表示没有在运行，那么就重新启动服务
 */
public class RestartReciver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!AlarmService.started)
        {
            // 重新启动AlarmService
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
            context.startService(serviceIntent);
        }

    }
}
