/*
 * Contract for an alarm store: query Message2 rows by field and value arrays plus an operator
 * string, update one row by a method code, and build parameter maps for queries.
 */
package com.zenvator.fmclock.common_data_process.alarm_source;

import android.content.Context;

import com.zenvator.fmclock.db.message.model.Message2;

import java.util.List;
import java.util.Map;

/**
 * 数据源接口
 *
 */
public interface AlarmDataSource {
    
    /**
     * 查询闹钟
     */
    public List<Message2> queryAlarms(Context context, String[] whereFields, String operators, String[] whereValues);
    
    public boolean updateAlarm(Context context, Message2 alarm, int method);
    
    /*
     * 为构建查询条件提供服务
     */
    public Map<String, String> buildParams(int method, Object... args);
}
