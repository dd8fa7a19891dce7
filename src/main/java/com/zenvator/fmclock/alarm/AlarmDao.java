/*
 * Stores alarms in the AlarmTable SQLite table and keeps their AlarmManager broadcasts in step
 * with the stored rows. Reads go through readAlarms, which turns each cursor row into an
 * AlarmItem. Insert, update and delete write the row, notify the shared static observable, then
 * schedule or cancel that alarm's broadcasts. Scheduling gets trigger times from
 * getNextWeekdayMillis and getNextTriggerTime, and findNextAlarm applies the same timing rules in
 * memory to pick the soonest enabled alarm. Each write, schedule and cancel ends by starting
 * AlarmService with the same action string.
 */
package com.zenvator.fmclock.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.format.DateUtils;

import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.service.AlarmService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmDao {

    /**
     * Shared by all callers of this class. Registered observers are notified after each successful
     * insert, update or delete, but not when an alarm is only scheduled or cancelled.
     */
    private static DataSetObservable observers = new DataSetObservable();

    public static void registerObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public static void unregisterObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    /**
     * Loads every row, oldest creation time first, through the singleton helper's readable
     * database. Returns an empty list when the table has no rows.
     */
    public static ArrayList<AlarmItem> getAllAlarms(Context context) {
        ArrayList<AlarmItem> result = new ArrayList<AlarmItem>();

        String sql = SQLiteQueryBuilder.buildQueryString(false, "AlarmTable", null, null,
                null, null, AlarmTable.CREATE_TIME + " ASC", null);
        AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            readAlarms(result, cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * Runs the same query on a database the caller supplies; the caller keeps ownership of it, and
     * it is not closed here.
     */
    public static ArrayList<AlarmItem> getAllAlarms(SQLiteDatabase db) {
        ArrayList<AlarmItem> result = new ArrayList<AlarmItem>();
        String sql = SQLiteQueryBuilder.buildQueryString(false, "AlarmTable", null, null,
                null, null, AlarmTable.CREATE_TIME + " ASC", null);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            readAlarms(result, cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * Looks an alarm up by its creation time, used here as a lookup key. If several rows share
     * that value, only the first one returned is used. Null means no row matched.
     */
    public static AlarmItem getAlarm(final Context context, final long startTime) {
        ArrayList<AlarmItem> result = new ArrayList<AlarmItem>();

        String sql = SQLiteQueryBuilder.buildQueryString(false, "AlarmTable", null,
                AlarmTable.CREATE_TIME + " = " + startTime, null, null, null, null);
        AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            readAlarms(result, cursor);
            cursor.close();
        }
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Same lookup as the Context version, but on a caller-supplied database.
     */
    public static AlarmItem getAlarm(final SQLiteDatabase db, final long startTime) {
        ArrayList<AlarmItem> result = new ArrayList<AlarmItem>();
        String sql = SQLiteQueryBuilder.buildQueryString(false, "AlarmTable", null,
                AlarmTable.CREATE_TIME + " = " + startTime, null, null, null, null);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            readAlarms(result, cursor);
            cursor.close();
        }
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Appends one AlarmItem per cursor row. This method moves the cursor, and the caller closes
     * it. The ENABLED and IS_TEMP integer columns become true when nonzero.
     */
    private static void readAlarms(ArrayList<AlarmItem> result, Cursor cursor) {
        // moveToFirst is false on an empty cursor, so nothing is appended in that case.
        if (cursor.moveToFirst()) {
            do {
                AlarmItem radio = new AlarmItem();
                radio.rowId = cursor.getInt(cursor.getColumnIndex(AlarmTable._ID.toString()));
                radio.name = cursor.getString(cursor.getColumnIndex(AlarmTable.NAME.toString()));
                radio.ringtone = cursor.getInt(cursor.getColumnIndex(AlarmTable.RING.toString()));
                radio.contentId = cursor.getString(cursor.getColumnIndex(AlarmTable.CONTENT_ID
                        .toString()));
                radio.time = cursor.getLong(cursor.getColumnIndex(AlarmTable.TIME.toString()));
                radio.duration = cursor.getLong(cursor.getColumnIndex(AlarmTable.DURATION
                        .toString()));
                radio.repeatDays = cursor.getInt(cursor.getColumnIndex(AlarmTable.REPEATED_WEEKDAYS
                        .toString()));
                radio.createTime = cursor.getLong(cursor
                        .getColumnIndex(AlarmTable.CREATE_TIME.toString()));
                radio.lastModifiedTime = cursor.getLong(cursor
                        .getColumnIndex(AlarmTable.LAST_MODIFIED_TIME.toString()));
                radio.enabled = cursor.getInt(cursor.getColumnIndex(AlarmTable.ENABLED.toString())) != 0;
                radio.isTemp = cursor.getInt(cursor.getColumnIndex(AlarmTable.IS_TEMP.toString())) != 0;
                result.add(radio);
            } while (cursor.moveToNext());
        }
    }

    /**
     * The row is inserted without _ID, so the database assigns the row id. A failed insert, for
     * example a null name against the NOT NULL column, yields false.
     */
    public static boolean insertAlarm(Context context, AlarmItem alarmItem) {
        AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
        boolean result = dbHelper.getWritableDatabase().insert("AlarmTable", null,
                toContentValues(alarmItem, false)) != -1;
        if (result) {
            observers.notifyChanged();

            // The passed item has no database id yet. The stored row is re-read by createTime to
            // get its rowId, which the pending intents are keyed on.
            if (alarmItem.enabled) {
                scheduleAlarm(context, AlarmDao.getAlarm(context, alarmItem.createTime));
            }
        }
        
        // The service is started whether or not the insert succeeded.
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
        return result;
    }

    /**
     * replace writes the row with its existing _ID, so an item with a known rowId overwrites that
     * row. A result of -1 skips notifying and rescheduling.
     */
    public static boolean updateAlarm(Context context, AlarmItem alarmItem) {
        AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
        boolean result = (dbHelper.getWritableDatabase().replace("AlarmTable", null,
                toContentValues(alarmItem, true)) != -1);
        if (result) {
            observers.notifyChanged();

            // Enabled alarms are rescheduled, which cancels their old broadcasts first. Disabled
            // alarms only have their broadcasts cancelled.
            if (alarmItem.enabled) {
                scheduleAlarm(context, alarmItem);
            } else {
                cancelAlarm(context, alarmItem);
            }
        }
        
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
        return result;
    }

    /**
     * Same as the Context version, but the write goes through the given database. AlarmManager and
     * the service start still need the Context.
     */
    public static boolean updateAlarm(SQLiteDatabase db, Context context, AlarmItem alarmItem) {
        boolean result = (db.replace("AlarmTable", null, toContentValues(alarmItem, true)) != -1);
        if (result) {
            observers.notifyChanged();

            if (alarmItem.enabled) {
                scheduleAlarm(context, alarmItem);
            } else {
                cancelAlarm(context, alarmItem);
            }
        }
        
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
        return result;
    }

    /**
     * withId is false for insert, so the autoincrement key is generated, and true for replace, so
     * the existing row is matched. Booleans are stored as SQLite integers.
     */
    private static ContentValues toContentValues(AlarmItem radioItem, boolean withId) {
        ContentValues cv = new ContentValues();
        if (withId) {
            cv.put(AlarmTable._ID.toString(), radioItem.rowId);
        }
        cv.put(AlarmTable.NAME.toString(), radioItem.name);
        cv.put(AlarmTable.RING.toString(), radioItem.ringtone);
        cv.put(AlarmTable.CONTENT_ID.toString(), radioItem.contentId);
        cv.put(AlarmTable.TIME.toString(), radioItem.time);
        cv.put(AlarmTable.DURATION.toString(), radioItem.duration);
        cv.put(AlarmTable.REPEATED_WEEKDAYS.toString(), radioItem.repeatDays);
        cv.put(AlarmTable.CREATE_TIME.toString(), radioItem.createTime);
        cv.put(AlarmTable.LAST_MODIFIED_TIME.toString(), radioItem.lastModifiedTime);
        cv.put(AlarmTable.ENABLED.toString(), radioItem.enabled);
        cv.put(AlarmTable.IS_TEMP.toString(), radioItem.isTemp);
        return cv;
    }

    /**
     * Deletes by rowId. Observers are told, and the broadcasts cancelled, only when a row was
     * actually removed.
     */
    public static boolean deleteAlarm(Context context, AlarmItem alarmItem) {
        AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
        boolean result = dbHelper.getWritableDatabase().delete("AlarmTable",
                AlarmTable._ID + "=?", new String[] {
                        String.valueOf(alarmItem.rowId)
                }) > 0;
        if (result) {
            observers.notifyChanged();
            cancelAlarm(context, alarmItem);
        }
        
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
        return result;
    }

    /**
     * @param alarms
     *            to compare.
     * @param outTriggerTimeMillis
     *            receives the trigger time of the returned alarm, if one was found.
     * @return the next trigger alarm.
     */
    public static AlarmItem findNextAlarm(List<AlarmItem> alarms, long[] outTriggerTimeMillis) {
        AlarmItem resultAlarm = null;
        if (alarms != null) {
            // minDiff stays Long.MAX_VALUE when no enabled alarm yields a candidate. In that case
            // the out array is left untouched and null is returned.
            long minDiff = Long.MAX_VALUE;
            long now = System.currentTimeMillis();
            for (AlarmItem alarm : alarms) {
                if (!alarm.enabled)
                    continue;

                if (alarm.repeatDays == 0) {
                    // A one-off alarm counts only if its stored absolute time is not in the past.
                    if (alarm.time >= now && (alarm.time - now) < minDiff) {
                        resultAlarm = alarm;
                        minDiff = alarm.time - now;
                    }
                } else {
                    // repeated: one bit per weekday, Monday (1) to Sunday (64)
                    for (int i = 1; i <= 64; i <<= 1) {
                        // Each set weekday bit gets its own next occurrence, and the nearer one
                        // wins. For example, repeatDays 5 checks the Monday bit (1) and the
                        // Wednesday bit (4).
                        if ((alarm.repeatDays & i) == i) {
                            long triggerTime = getNextWeekdayMillis(alarm.time, i);
                            if ((triggerTime - now) < minDiff) {
                                resultAlarm = alarm;
                                minDiff = triggerTime - now;
                            }
                        }
                    }
                }
            }
            if (minDiff != Long.MAX_VALUE && outTriggerTimeMillis != null
                    && outTriggerTimeMillis.length > 0) {
                // now + minDiff rebuilds the chosen trigger time from the same now snapshot used
                // in the comparisons.
                outTriggerTimeMillis[0] = now + minDiff;
            }
        }
        return resultAlarm;
    }

    /**
     * Maps a single weekday bit to a Calendar day and moves fromMillis onto that day within its
     * calendar week. getNextTriggerTime then rolls it forward a week if that moment has passed. A
     * value that is not one of the seven single bits falls back to the next daily occurrence.
     */
    public static long getNextWeekdayMillis(long fromMillis, int weekday) {
        int dayOfWeek = Calendar.SATURDAY;
        switch (weekday) {
            case 1:
                dayOfWeek = Calendar.MONDAY;
                break;
            case 2:
                dayOfWeek = Calendar.TUESDAY;
                break;
            case 4:
                dayOfWeek = Calendar.WEDNESDAY;
                break;
            case 8:
                dayOfWeek = Calendar.THURSDAY;
                break;
            case 16:
                dayOfWeek = Calendar.FRIDAY;
                break;
            case 32:
                dayOfWeek = Calendar.SATURDAY;
                break;
            case 64:
                dayOfWeek = Calendar.SUNDAY;
                break;
            default:
                return getNextTriggerTime(fromMillis, false);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromMillis);
        // Setting DAY_OF_WEEK stays inside the current week, whose first day depends on the
        // default locale.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        return getNextTriggerTime(calendar.getTimeInMillis(), true);
    }

    /**
     * Keeps only the hour and minute of time (and its weekday when forDayInWeek is true) and
     * places them on the current date with seconds zeroed. If that moment has already passed, it
     * moves forward one day, or one week for weekday alarms. Example: time holds 07:30, now is
     * 08:00 and forDayInWeek is false, so today's 07:30 is past and the result is tomorrow 07:30.
     */
    public static long getNextTriggerTime(long time, boolean forDayInWeek) {
        long now = System.currentTimeMillis();

        Calendar original = Calendar.getInstance();
        original.setTimeInMillis(time);
        Calendar updated = Calendar.getInstance();
        updated.setTimeInMillis(now);
        updated.set(Calendar.HOUR_OF_DAY, original.get(Calendar.HOUR_OF_DAY));
        updated.set(Calendar.MINUTE, original.get(Calendar.MINUTE));
        updated.set(Calendar.SECOND, 0);
        updated.set(Calendar.MILLISECOND, 0);

        if (forDayInWeek) {
            // Only the weekday of time is used, not its date, so the result always lands in now's
            // week or the one after.
            updated.set(Calendar.DAY_OF_WEEK, original.get(Calendar.DAY_OF_WEEK));
        }

        long updatedTime = updated.getTimeInMillis();
        if (updatedTime < now) {
            if (forDayInWeek) {
                updated.add(Calendar.WEEK_OF_YEAR, 1);
            } else {
                updated.add(Calendar.DAY_OF_YEAR, 1);
            }
            updatedTime = updated.getTimeInMillis();
        }
        return updatedTime;
    }

    public static void scheduleAlarm(final Context context, final AlarmItem alarmItem) {
        // Cancelling first removes stale broadcasts from an earlier schedule for this rowId, for
        // example weekday slots that have since been unset.
        cancelAlarm(context, alarmItem);

        long now = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmItem.repeatDays == 0) {
            // A one-off alarm already in the past is not scheduled at all. Otherwise a cache
            // broadcast is set 30 minutes before the run broadcast.
            if (alarmItem.time >= now) {
                // cache
                PendingIntent pi = createCachePendingIntent(context, alarmItem, 0);
                am.set(AlarmManager.RTC_WAKEUP, alarmItem.time - DateUtils.MINUTE_IN_MILLIS * 30,
                        pi);

                // alarm
                pi = createRunPendingIntent(context, alarmItem, 0);
                am.set(AlarmManager.RTC_WAKEUP, alarmItem.time, pi);
            }
        } else {
            // One repeating pair per set bit, each firing every WEEK_IN_MILLIS from its next
            // occurrence and keyed by its own bit value.
            for (int i = 1; i <= 64; i <<= 1) {
                if ((alarmItem.repeatDays & i) == i) {
                    long triggerTime = getNextWeekdayMillis(alarmItem.time, i);
                    // cache
                    am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime - DateUtils.MINUTE_IN_MILLIS * 30,
                            DateUtils.WEEK_IN_MILLIS, createCachePendingIntent(context, alarmItem, i));
                    am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, DateUtils.WEEK_IN_MILLIS,
                            createRunPendingIntent(context, alarmItem, i));
                }
            }
        }
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
    }

    /**
     * Cancels slot 0 and all seven weekday slots without reading repeatDays, so broadcasts from
     * any earlier repeat setting are cleared too.
     */
    public static void cancelAlarm(Context context, AlarmItem alarmItem) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createCachePendingIntent(context, alarmItem, 0));
        am.cancel(createRunPendingIntent(context, alarmItem, 0));
        for (int i = 1; i <= 64; i <<= 1) {
            am.cancel(createCachePendingIntent(context, alarmItem, i));
            am.cancel(createRunPendingIntent(context, alarmItem, i));
        }
        Intent i = new Intent(context, AlarmService.class);
        i.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
        context.startService(i);
    }

    private static PendingIntent createRunPendingIntent(final Context context,
            final AlarmItem alarmItem, int repeatDay) {
        Intent intent = new Intent("com.zenvator.fmclock.action.ALARM_RUN");
        intent.setPackage("com.zenvator.fmclock");
        intent.setData(Uri.parse("id://" + alarmItem.rowId + "_" + repeatDay));
        intent.putExtra("EXTRA_ALARM", alarmItem);
        intent.setExtrasClassLoader(AlarmItem.class.getClassLoader());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Keyed the same way as the run intent but with the ALARM_CACHE action, so the two never match
     * or replace each other.
     */
    private static PendingIntent createCachePendingIntent(final Context context,
            final AlarmItem alarmItem, int repeatDay) {
        Intent intent = new Intent("com.zenvator.fmclock.action.ALARM_CACHE");
        intent.setPackage("com.zenvator.fmclock");
        intent.setData(Uri.parse("id://" + alarmItem.rowId + "_" + repeatDay));
        intent.putExtra("EXTRA_ALARM", alarmItem);
        intent.setExtrasClassLoader(AlarmItem.class.getClassLoader());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * SQLite accepts the LONG column type through type affinity. NAME is the only NOT NULL column
     * besides the key.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AlarmTable (" + AlarmTable._ID
                + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + AlarmTable.NAME + " TEXT NOT NULL, " + AlarmTable.RING + " INTEGER, "
                + AlarmTable.CONTENT_ID + " TEXT, " + AlarmTable.TIME + " LONG, "
                + AlarmTable.DURATION + " LONG, " + AlarmTable.REPEATED_WEEKDAYS + " INTEGER, "
                + AlarmTable.CREATE_TIME + " LONG, " + AlarmTable.LAST_MODIFIED_TIME + " LONG, "
                + AlarmTable.ENABLED + " INTEGER, " + AlarmTable.IS_TEMP + " INTEGER" + ");");
    }
}
