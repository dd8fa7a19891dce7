/*
 * Static lookup tables keyed by the numeric alarm type ids 1, 10000 and 20000, filled once by the
 * static block when the class loads. typeCodes turns a position 0 to 2 into a type id, and
 * typeNames and typeIds convert between a type id and the ProviderFactory type string. The
 * remaining tables give each type its enabled flag, notification id and target page, and
 * resolveActivity reads typeClasses for every type other than 20000.
 */
package com.zenvator.fmclock.common_data_process.alarm_source;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zenvator.fmclock.activity.BroadMsgViewActivity;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity2;
import com.zenvator.fmclock.activity.bedfriend.BedFriendV9NotificationsActivity;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;

import java.util.HashMap;

/**
 * 静态class，方便各种配置类型
 *
 */
public class AlarmTypeTable {
    
    /**
     * 闹钟的名称（type）
     */
    public static SparseArray<String> typeNames = new SparseArray<String>(3);
    /**
     * Inverse of typeNames; both must be changed together, or a type string and its id stop
     * converting back to each other.
     */
    public static HashMap<String, Integer> typeIds = new HashMap<String, Integer>(3);
    
    /**
     * 点击通知后打开的页面class
     */
    private static SparseArray<Class<?>> typeClasses = new SparseArray<Class<?>>(3);
    /*
     * 闹钟查询中，查询条件中使用
     */
    public static SparseIntArray typeCodes = new SparseIntArray(3);
    
    /**
     * 各类型是否开启（type）
     */
    public static SparseBooleanArray typeEnabled = new SparseBooleanArray(3);
    
    /**
     * 各类型的通知ID
     */
    public static SparseIntArray typeNotifyIds = new SparseIntArray(3);
    static {
        //闹钟查询条件
        typeCodes.put(0, 20000);
        typeCodes.put(1, 1);
        typeCodes.put(2, 10000);
        
    	typeNames.put(1, ProviderFactory.TYPE_RING);
    	typeNames.put(10000, ProviderFactory.TYPE_COMMON);
    	typeNames.put(20000, ProviderFactory.TYPE_SHARED);
    	
    	typeIds.put(ProviderFactory.TYPE_RING, 1);
    	typeIds.put(ProviderFactory.TYPE_COMMON, 10000);
    	typeIds.put(ProviderFactory.TYPE_SHARED, 20000);

    	typeClasses.put(1, BedFriendV9NotificationsActivity.class);
    	typeClasses.put(10000, BedFriendBuddyListActivity2.class);
    	typeClasses.put(20000, BroadMsgViewActivity.class);
    	typeEnabled.put(20000, false); //默认不开启小喇叭的自动弹出
    	typeEnabled.put(1, true);
    	typeEnabled.put(10000, true);

    	//每种类型使用唯一的通知ID
    	typeNotifyIds.put(1, 6677881);
    	typeNotifyIds.put(10000, 6687880);
    	typeNotifyIds.put(20000, 6697880);

	}

    /**
     * 系统类型（20000）按scheme和参数选择页面，其他类型取配置的页面
     */
    public static Class resolveActivity(int type, String scheme, String params) {
        Class clazz = null;
        // Type 20000 needs a non-null scheme, since equalsIgnoreCase is called on it directly;
        // "http" in any letter case opens BroadMsgViewActivity.
        if (type == 20000) {
            if (scheme.equalsIgnoreCase("http")) {
                clazz = BroadMsgViewActivity.class;
            }
            else {
                // A null or blank params string falls back to LaunchActivity.
                if (params == null) {
                    clazz = LaunchActivity.class;
                }
                else {
                    if (params.trim().length() == 0) {
                        clazz = LaunchActivity.class;
                    }
                    else {
                        HashMap<String, Class<?>> sysMap = new HashMap<String, Class<?>>();
                        sysMap.put("200000url_name", LaunchActivity.class);
                        // The key is the decimal type followed by params, e.g. type 20000 with
                        // params "abc" looks up "20000abc"; a key not in sysMap gives null.
                        clazz = sysMap.get(type + params);
                    }
                }
            }
        } 
        else {
            // SparseArray.get returns null for a type with no configured page, so callers must
            // handle a null class.
            clazz = typeClasses.get(type);
        }
        return clazz;
    }
    
}
