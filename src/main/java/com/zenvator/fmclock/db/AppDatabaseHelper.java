/*
 * Owns the app's SQLite database "fmdb" at schema version 14 through one process-wide helper.
 * getInstance builds the helper lazily and records a context in a static field that onUpgrade
 * later reads for alarm updates, the voice cache and the device id. onCreate builds every table in
 * one pass and seeds the ringtone defaults. onUpgrade starts at the stored old version and replays
 * the same creation work step by step, along with data migrations. A table added to one path must
 * also be added to the other, or fresh and upgraded installs end up with different schemas.
 */
package com.zenvator.fmclock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.db.alarm.AlarmUseRecordDao;
import com.zenvator.fmclock.db.alarm.RingoutDaysDao;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.buddy.GroupTable;
import com.zenvator.fmclock.db.content_comment.ContentCommentDao;
import com.zenvator.fmclock.db.downloadtype.DownLoadItemDb;
import com.zenvator.fmclock.db.horitontal_scroll_show.ScrollShowDao;
import com.zenvator.fmclock.db.launchbgi.LaunchBgiDb;
import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecordDao;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneType;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;

import java.util.ArrayList;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built once and then shared; the constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static AppDatabaseHelper instance;
    /**
     * Context from the first getInstance call. onUpgrade relies on it being set, which holds
     * because it is assigned before the helper is constructed.
     */
    private static Context appContext;

    /**
     * Double-checked lazy creation: the unlocked test skips the lock once the helper exists, and
     * the locked re-test stops two racing threads from both constructing one. After the first call
     * the context argument is ignored.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabaseHelper.class) {
                if (instance == null) {
                    appContext = context;
                    // The helper itself is given the application context rather than the caller's.
                    instance = new AppDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppDatabaseHelper(Context context) {
        // Raising this version number makes the framework call onUpgrade with the old number on
        // the next open, so each raise needs a matching new case in the switch.
        super(context, "fmdb", (SQLiteDatabase.CursorFactory) null, 14);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        // These two tables have no upgrade step, so every upgraded database must already hold them
        // from its starting version.
        sqliteDatabase.execSQL("create table alarm_clock(id integer primary key autoincrement,name varchar(20),content varchar(40),day varchar(20),ring varchar(20),time LONG,duration INTEGER,lock INTEGER)");
        sqliteDatabase.execSQL("create table custom_list(id varchar(60) primary key,path varchar(100),name varchar(80))");
        AlarmDao.createTable(sqliteDatabase);
        RegionDao.createTables(sqliteDatabase);
        ContentDao.createTable(sqliteDatabase);
        DownloadDao.createTable(sqliteDatabase);
        AssistantTodoDao.createTable(sqliteDatabase);
        BuddyDao.createTable(sqliteDatabase);
        com.zenvator.fmclock.db.vocicemessage.VoiceMessageDao.createTable(sqliteDatabase);
        // Fresh installs call createTableWithType. Upgrades starting at 1 call plain createTable
        // in case 1, and every upgrade starting at 6 or below gets the type column from the ALTER
        // in case 6.
        VoiceMessageDao.createTableWithType(sqliteDatabase);
        ContentCommentDao.createTables(sqliteDatabase);
        GroupTable.createTable(sqliteDatabase);
        DownLoadItemDb.createTable(sqliteDatabase);
        AlarmContentControl.createTable(sqliteDatabase);
        MessageDao.createTable(sqliteDatabase);
        AlarmExtraDetailControl.createTable(sqliteDatabase);
        LaunchBgiDb.createTable(sqliteDatabase);
        VoicePathDao.createTable(sqliteDatabase);
        AlarmUseRecordDao.createTable(sqliteDatabase);
        RingoutDaysDao.createTable(sqliteDatabase);
        RingtoneDao.createTables(sqliteDatabase);
        // Defaults are inserted right after their tables exist; case 9 of onUpgrade repeats the
        // same pairs for older databases.
        RingtoneDao.insertDefaults(sqliteDatabase);
        RingtoneDownDao.createTable(sqliteDatabase);
        RingtoneDownDao.insertDefaults(sqliteDatabase);
        OneMinutePlayStreamDao.createTable(sqliteDatabase);
        PlayContentRecordDao.createTable(sqliteDatabase);
        ScrollShowDao.createTable(sqliteDatabase);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldDbVersion, int newDbVersion) {
        // Cases fall through so every step from the old version onward is applied
        switch (oldDbVersion) {
            // Worked path: an old version of 9 enters at case 9 and runs cases 9 through 12. That
            // creates the ringtone, one-minute stream, play record and scroll show tables, and
            // renames ringtone type 1. An old version of 13 matches no case, so moving to 14
            // changes nothing.
            case 1:
                AssistantTodoDao.createTable(sqliteDatabase);
                BuddyDao.createTable(sqliteDatabase);
                com.zenvator.fmclock.db.vocicemessage.VoiceMessageDao.createTable(sqliteDatabase);
                VoiceMessageDao.createTable(sqliteDatabase);
            case 2:
                ContentCommentDao.createTables(sqliteDatabase);
            case 3:
                GroupTable.createTable(sqliteDatabase);
            case 4:
                DownLoadItemDb.createTable(sqliteDatabase);
            case 5:
                AlarmContentControl.createTable(sqliteDatabase);
                // Every stored alarm is rewritten: a ringtone value of 9 becomes 1 and the alarm
                // is saved back. A content row is built from the alarm only when none exists for
                // its rowId, so content rows are not duplicated.
                ArrayList<AlarmItem> alarmList = AlarmDao.getAllAlarms(sqliteDatabase);
                for (int i = 0; i < alarmList.size(); i++) {
                    AlarmItem item = alarmList.get(i);
                    if (item.ringtone == 9) {
                        item.ringtone = 1;
                    }
                    AlarmDao.updateAlarm(sqliteDatabase, appContext, item);
                    AlarmContent row = AlarmContentControl.findByAlarmId(sqliteDatabase, item.rowId);
                    if (row == null) {
                        AlarmContentControl.insert(sqliteDatabase, AlarmContent.fromAlarmItem(item, appContext));
                    }
                }
            case 6:
                MessageDao.createTable(sqliteDatabase);
                AlarmExtraDetailControl.createTable(sqliteDatabase);
                // Adds the type column and fills it from toFmId: an id of 12000 gets type 1 and an
                // id of 500 gets type 2. Rows with a null toFmId match neither update and keep a
                // null type.
                sqliteDatabase.execSQL("ALTER TABLE " + S_VoiceMessage.tableName + " ADD COLUMN type Integer");
                new VoiceMessageDao();
                sqliteDatabase.execSQL("update " + S_VoiceMessage.tableName + " set type=1 where " + S_VoiceMessage.Columns.toFmIdColumn + ">=10000");
                sqliteDatabase.execSQL("update " + S_VoiceMessage.tableName + " set type=2 where " + S_VoiceMessage.Columns.toFmIdColumn + "<10000");
            case 7:
                LaunchBgiDb.createTable(sqliteDatabase);
                VoicePathDao.createTable(sqliteDatabase);
                AlarmUseRecordDao.createTable(sqliteDatabase);
                RingoutDaysDao.createTable(sqliteDatabase);
                // Leaves one path row per distinct voice message path. The first message with a
                // path inserts it with count 1, and each later message with the same path re-reads
                // the row and adds one, so three messages sharing a path end at count 3.
                VoicePathDao voicePathDao = new VoicePathDao();
                ArrayList<VoicePathEntity> voicePaths = new ArrayList<>();
                VoiceMessageCache voiceMessageCache = VoiceMessageCache.getInstance(appContext);
                List<S_VoiceMessage> voiceMessages = VoiceMessageDao.queryAll(sqliteDatabase);
                for (int i2 = 0; i2 < voiceMessages.size(); i2++) {
                    VoicePathEntity voicePathEntity = new VoicePathEntity();
                    voicePathEntity.id = -1;
                    voicePathEntity.path = voiceMessages.get(i2).path;
                    voicePathEntity.count = 1;
                    VoicePathEntity existing = VoicePathDao.queryByPath(sqliteDatabase, voicePathEntity.path);
                    if (existing == null) {
                        VoicePathDao.insert(sqliteDatabase, voicePathEntity);
                        DebugLog.log(null, "插入了一条啊:" + voicePathEntity.toString(), appContext.getClass());
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(VoicePathEntity.VoicePathColumns.countColumn, Integer.valueOf(existing.count + 1));
                        String whereClause = String.valueOf(VoicePathEntity.VoicePathColumns.idColumn) + "=?";
                        String[] whereArgs = {String.valueOf(existing.id)};
                        VoicePathDao.update(sqliteDatabase, whereClause, whereArgs, values);
                    }
                }
            case 8:
                AlarmExtraDetailControl alarmExtraDetailControl = new AlarmExtraDetailControl();
                // For each alarm, the share record found by its createTime decides the extra7
                // value written against that record's alarmId; records that are not shared are
                // skipped.
                ArrayList<AlarmItem> alarms = AlarmDao.getAllAlarms(sqliteDatabase);
                for (int i3 = 0; i3 < alarms.size(); i3++) {
                    ShareDataProcessor processor = (ShareDataProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
                    GeneralAlarmInfo shareAlarmInfo = processor.loadShareDataFromDatabase(sqliteDatabase, alarms.get(i3).createTime);
                    // The global openId is reassigned on every iteration: "android-" followed by
                    // the device's ANDROID_ID setting. The share's openId is then compared with
                    // it.
                    AppConfig.openId = "android-" + Settings.Secure.getString(appContext.getContentResolver(), "android_id");
                    if (shareAlarmInfo.isShared) {
                        if (shareAlarmInfo.openId.equals(AppConfig.openId)) {
                            ContentValues values = new ContentValues();
                            // Example: sender "42" with sendee "1_7" stores "s", while sender "42"
                            // with sendee "1_42", or sender "0", stores "r". A share whose openId
                            // differs from this device's always stores "r".
                            if (!shareAlarmInfo.sender.equals("0") && !("1_" + shareAlarmInfo.sender).equals(shareAlarmInfo.sendee)) {
                                values.put(AlarmExtraDetail.Columns.extra7Column, "s");
                            } else {
                                values.put(AlarmExtraDetail.Columns.extra7Column, "r");
                            }
                            alarmExtraDetailControl.update(sqliteDatabase, shareAlarmInfo.alarmId, values);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(AlarmExtraDetail.Columns.extra7Column, "r");
                            alarmExtraDetailControl.update(sqliteDatabase, shareAlarmInfo.alarmId, values);
                        }
                    }
                }
            case 9:
                RingtoneDao.createTables(sqliteDatabase);
                RingtoneDao.insertDefaults(sqliteDatabase);
                RingtoneDownDao.createTable(sqliteDatabase);
                RingtoneDownDao.insertDefaults(sqliteDatabase);
            case 10:
                OneMinutePlayStreamDao.createTable(sqliteDatabase);
                PlayContentRecordDao.createTable(sqliteDatabase);
            // Case 11 has no steps of its own and falls straight into case 12.
            case 11:
            case 12:
                ScrollShowDao.createTable(sqliteDatabase);
                ContentValues values = new ContentValues();
                values.put(RingtoneType.Columns.nameColumn, "铃声DIY");
                // Writes a new name for the ringtone type whose type id is 1. The break ends the
                // chain because this is the last step.
                sqliteDatabase.update("ringtone_type_info", values, RingtoneType.Columns.typeIdColumn + " = ?", new String[]{"1"});
                break;
            default:
                break;
        }
    }
}
