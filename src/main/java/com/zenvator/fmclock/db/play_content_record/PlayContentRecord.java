/*
 * Holds one play history row for the PLAY_CONTENT_HISTORY_RECORD table. The columns enum constant
 * names double as the database column names, and toContentValues copies only the fields that
 * differ from their unset defaults.
 */
package com.zenvator.fmclock.db.play_content_record;

import android.content.ContentValues;

/**
 * 播放内容记录
 *
 */
public class PlayContentRecord {
    public enum columns {
        id,
        name,
        type,
        url,
        tag,
        create_time
    }

    /**
     * Fields still at -1 or null are left out, so inserting with recordId unset lets the database
     * assign the id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (recordId != -1) {
            values.put(columns.id.toString(), recordId);
        }
        if (createTime != -1) {
            values.put(columns.create_time.toString(), createTime);
        }
        if (name != null) {
            values.put(columns.name.toString(), name);
        }
        if (type != null) {
            values.put(columns.type.toString(), type);
        }
        if (url != null) {
            values.put(columns.url.toString(), url);
        }
        if (tag != null) {
            values.put(columns.tag.toString(), tag);
        }
        return values;
    }

    public static String tableName = "PLAY_CONTENT_HISTORY_RECORD";

    /**
     * -1 marks an id that the database has not yet assigned.
     */
    public int recordId = -1;
    public String name = null;// 名称
    public String type = null;// 类型
    public String url = null;
    public String tag = null;// 标签
    public long createTime = -1;// 播放时间
}
