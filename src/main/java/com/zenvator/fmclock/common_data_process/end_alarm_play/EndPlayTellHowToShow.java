/*
 * Chooses the page shown after an alarm by writing a fragment index, and sometimes a day count,
 * into the caller's Intent. putShowExtras tries red packet, then wake-up days, then default, each
 * gated by enabledSteps at its SHOW ordinal; the first match clears isGo so later steps are
 * skipped. hasWakeUpToday keeps today's date per user in SharedPreferences.
 */
package com.zenvator.fmclock.common_data_process.end_alarm_play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenvator.fmclock.db.alarm.RingoutDays;
import com.zenvator.fmclock.db.alarm.RingoutDaysDao;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 配置闹钟播放完后显示什么界面
 */
public class EndPlayTellHowToShow {
    
    /**
     * Indexed by SHOW.ordinal(): DEFAULT and WAKE_UP_DAYS are on and SEND_RED_PACKAGE is off, so
     * by default the red packet check never runs.
     */
    public boolean[] enabledSteps={
            true,
            true,
            false
    };
    
    public enum SHOW{
        DEFAULT,
        WAKE_UP_DAYS,
        SEND_RED_PACKAGE;
    }
    
    public static String FRAGMENT_INDEX_KEY="fragment_index";
    public static String DAYS_KEY="days";
    public static String[] redPackageDates=new String[]{
   
    };
    
    public Intent putShowExtras(Intent intent,Context context){//传入原意图
        StringBuilder logSb=new StringBuilder();
        boolean isGo=true;
        // Today's date is formatted as yyyyMMdd and compared as a string, so redPackageDates
        // entries must use that exact eight-digit form.
        if(enabledSteps[SHOW.SEND_RED_PACKAGE.ordinal()]){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
            String todayStr=sdf.format(new Date());
            for(String date:redPackageDates){
                if(todayStr.equals(date)){
                    intent.putExtra(FRAGMENT_INDEX_KEY, SHOW.SEND_RED_PACKAGE.ordinal());
                    isGo=false;
                    break;
                }
            }
        }
        
        if(isGo==false){
            logSb.append("领红包:").append("true").append(",");
        }else{
            logSb.append("领红包:").append("false").append(",");
        }
        
        
        int dayCount=0;
        if(enabledSteps[SHOW.WAKE_UP_DAYS.ordinal()]&&isGo){
            RingoutDays ringoutDay=RingoutDaysDao.query(context);
            dayCount=ringoutDay.days;
            
            // Only day counts 1 and 21 get the wake-up page; because && short-circuits,
            // hasWakeUpToday runs only when the count matches, and at most once per call.
            if (ringoutDay.days == 1 && hasWakeUpToday(context)) {
                intent.putExtra(FRAGMENT_INDEX_KEY, SHOW.WAKE_UP_DAYS.ordinal());
                intent.putExtra(DAYS_KEY, 1);
                isGo = false;
                
            } else if (ringoutDay.days == 21 && hasWakeUpToday(context)) {
                intent.putExtra(FRAGMENT_INDEX_KEY, SHOW.WAKE_UP_DAYS.ordinal());
                intent.putExtra(DAYS_KEY, 21);
                isGo = false;
            } 
        }
        
        logSb.append("起床天数:").append(dayCount).append(",");
        
        // Reached only when no earlier step set an index, and then writes ordinal 0.
        if(enabledSteps[SHOW.DEFAULT.ordinal()]&&isGo){
            intent.putExtra(FRAGMENT_INDEX_KEY, SHOW.DEFAULT.ordinal());
            
        }
        
        return intent;
    }
    
    
    /**
     * Returns true on the first call of a calendar day for the current user id and stores that
     * date, so any later call the same day returns false; a missing USERID is stored under "0".
     */
    private boolean hasWakeUpToday(Context context) {
        boolean result = false;
        
        Map<?, ?> userInfoMap = UserInfoUtil.loadUserInfo(context);
        String userId = (String) userInfoMap.get("USERID");
        if (userId == null) {
            userId = "0";
        }
        SharedPreferences preferences = context.getSharedPreferences("WAKE_UP_DAYS", Context.MODE_PRIVATE);
        String lastWakeUpDate = preferences.getString(userId, "19700101");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String todayStr = sdf.format(new Date());
        
        if (!lastWakeUpDate.equals(todayStr)) { //不相等
            result = true;
            preferences.edit().putString(userId, todayStr).commit();
        }
        return result;
    }
    
    
    
    
    
}
