package com.zenvator.fmclock.db.play_content_record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 某天的播放类型与次数
 * <p/>
 */
public class PlayDayCount implements Comparable {
    /**
     * Must be in yyyy-MM-dd form for compareDate to parse it.
     */
    public String date;// 日期
    public Map<String, Integer> counts = new HashMap<String, Integer>();// 播放次数

    @Override
    public int compareTo(Object another) {
        return compareDate((PlayDayCount) another);
    }

    /**
     * Equal dates return 0. If either date fails to parse, 0 is returned and the two
     * count as equal.
     */
    public int compareDate(PlayDayCount pdc) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf.parse(date);
            Date d2 = sdf.parse(pdc.date);
            result = d1.compareTo(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
