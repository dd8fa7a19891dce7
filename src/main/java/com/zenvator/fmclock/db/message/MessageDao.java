/*
 * Stores and reads message rows in the all_messages table through the shared AppDatabaseHelper
 * instance. createTable runs the DDL on a database the caller hands in, while insert, update,
 * delete and query each fetch the writable database from the helper themselves. Rows go in as the
 * ContentValues built by Message2.toContentValues and come back from query as Message2 objects
 * filled column by column. query adds its own filters for the logged-in user, the service type and
 * a ten-year receive-time window, so callers supply only their extra conditions.
 */
package com.zenvator.fmclock.db.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作工具类
 *
 */
public class MessageDao {

	/**
	 * 建表语句
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Column names come from Message2.MessageColumns, so renaming one there changes this DDL,
		// the query filters and the cursor reads together.
		sb.append("CREATE TABLE ").append("all_messages").append(" ( ");
		sb.append(Message2.MessageColumns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sb.append(Message2.MessageColumns.uniKeyColumn).append(" nvarchar(64) NOT NULL, ");
		sb.append(Message2.MessageColumns.sendeeColumn).append(" nvarchar(12) NOT NULL, ");
		sb.append(Message2.MessageColumns.senderColumn).append(" nvarchar(12) NOT NULL, ");
		sb.append(Message2.MessageColumns.sendeeTypeColumn).append(" INTEGER NOT NULL, ");
		sb.append(Message2.MessageColumns.serviceTypeColumn).append(" INTEGER NOT NULL, ");
		sb.append(Message2.MessageColumns.processTypeColumn).append(" INTEGER NOT NULL, ");
		sb.append(Message2.MessageColumns.mainDataColumn).append("  TEXT NOT NULL, ");
		sb.append(Message2.MessageColumns.extraDataColumn).append("  TEXT NOT NULL, ");
		sb.append(Message2.MessageColumns.unreadColumn).append(" INTEGER NOT NULL, ");
		// rcv_time and sd_time hold epoch milliseconds; LONG is not a SQLite type keyword, so
		// these columns get numeric affinity and still store 64-bit integers.
		sb.append(Message2.MessageColumns.rcvTimeColumn).append("  LONG NOT NULL, ");
		sb.append(Message2.MessageColumns.sdTimeColumn).append("  LONG NOT NULL, ");
		sb.append(Message2.MessageColumns.processResultColumn).append(" INTEGER NOT NULL ");
		sb.append(");");

		db.execSQL(sb.toString());
	}

	/**
	 * 插入
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public long insert(Context context, Message2 msg) {
		DebugLog.log(null, "msg.getServiceType():" + msg.getServiceType(), getClass());
		ContentValues value = msg.toContentValues();
		// Returns the new row id, or -1 when SQLite rejects the row, for example when a NOT NULL
		// column was left unset in msg.
		return AppDatabaseHelper.getInstance(context).getWritableDatabase().insert("all_messages", null, value);
	}

	/**
	 * 更新
	 * 
	 * @param context
	 * @param values
	 * @param serviceId
	 * @return
	 */
	public boolean update(Context context, ContentValues values, int serviceId) {
		// Matches on the id primary-key column, so at most one row changes; returns true when one
		// did.
		return AppDatabaseHelper.getInstance(context).getWritableDatabase()
				.update("all_messages", values, Message2.MessageColumns.idColumn + "=?", new String[] { String.valueOf(serviceId) }) > 0;
	}

	/**
	 * 根据serviceId删除
	 * 
	 * @param context
	 * @param serviceId
	 * @return
	 */
	public int delete(Context context, int serviceId) {
		// Returns the number of rows removed, which is 0 when no row has that id.
		return AppDatabaseHelper.getInstance(context).getWritableDatabase()
				.delete("all_messages", Message2.MessageColumns.idColumn + "=?", new String[] { String.valueOf(serviceId) });
	}

	/**
	 * 根据条件查询
	 * 
	 * @param context
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param serviceType
	 * @return
	 */
	public List<Message2> query(Context context, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String serviceType) {
		List<Message2> results = null;
		// The sendee filter uses the stored USERID; without one the method returns an empty list
		// and never touches the database.
		String userId = (String) UserInfoUtil.loadUserInfo(context).get("USERID");
		String ackAll;
		//如果userId不存在
		if (null == userId) {
			results = new ArrayList<Message2>();
		} else {//如果userId存在
			//拼接selection
			if (null != selection) {
				// Caller conditions are kept and ANDed with the user's id, which is written into
				// the SQL text rather than bound.
				selection = selection + " and " + Message2.MessageColumns.sendeeColumn + "=" + userId;
				//如果serviceType=="0"，表示批量查询，否则指定某一项查询
				if (serviceType.equals("0")) {//批量查询，所以不单一选择某个业务id，而是把可能的业务id都放进来筛选
					// A serviceType of "0" widens the match to every type from 1 to 9999
					// inclusive; any other value is inlined as is after =, and serviceType must
					// not be null because equals is called on it.
					selection += (" and " + Message2.MessageColumns.serviceTypeColumn + " between " + "1 and 9999");
				} else {//单一查询，按照serviceType来查询
					selection += (" and " + Message2.MessageColumns.serviceTypeColumn + " = " + serviceType);
				}
				// This placeholder is the last ? in the selection, so its argument has to be the
				// last entry of selectionArgs.
				selection += (" and " + Message2.MessageColumns.rcvTimeColumn + " >= ? ");//加上筛选近10年的条件
				//selectionArgs把最后的近10年时间限制加进去
				ackAll = String.valueOf(System.currentTimeMillis() - 10L * 365L * 24L * 60L * 60L * 1000L);
				// selectionArgs must not be null in this branch; its entries are copied in order
				// and the cutoff appended, so {"3"} becomes {"3", cutoff}.
				String[] newArgs = new String[selectionArgs.length + 1];
				newArgs[selectionArgs.length] = ackAll;
				for (int i = 0; i < newArgs.length - 1; i++) {
					newArgs[i] = selectionArgs[i];
				}
				selectionArgs = newArgs;
			} else {//如果selection本身就传null进来，则创建selection
				//拼接selection
				selection = new StringBuilder().append(Message2.MessageColumns.sendeeColumn).append("=").append(userId).append(" and ").append(
						Message2.MessageColumns.serviceTypeColumn).append(serviceType.equals("0") ? " <> " : " = ").append(serviceType).toString();
				//在selection后面加上近10年的条件
				selection = new StringBuilder(selection).append(" and ").append(Message2.MessageColumns.rcvTimeColumn).append(" >= ?").toString();
				//selectionArgs把最后的近10年时间限制加进去
				ackAll = String.valueOf(System.currentTimeMillis() - 10L * 365L * 24L * 60L * 60L * 1000L);
				// With no caller selection the clause is sendee=<userId> and service_type <> 0 for
				// serviceType "0", or = <serviceType> otherwise, then the rcv_time cutoff, which
				// is the only bound argument; any selectionArgs passed in are replaced.
				selectionArgs = new String[] { ackAll };
			}

			DebugLog.log(null, "selection:" + selection,getClass());
			//执行查询
			results = new ArrayList<Message2>();
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// Rows are sorted newest receive time first; table, columns, groupBy and having pass
			// straight through to SQLite.
			Cursor cur = db.query(table, columns, selection, selectionArgs, groupBy, having,
					Message2.MessageColumns.rcvTimeColumn + " desc");
			try {
			// Each read below looks a column up by name, so columns has to include all thirteen
			// message columns or be null; getColumnIndex gives -1 for a missing one.
			while (cur.moveToNext()) {
				Message2 msg = new Message2();
				msg.setId(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.idColumn)));
				msg.setExtraData(cur.getString(cur.getColumnIndex(Message2.MessageColumns.extraDataColumn)));
				msg.setMainData(cur.getString(cur.getColumnIndex(Message2.MessageColumns.mainDataColumn)));
				msg.setProcessResult(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.processResultColumn)));
				msg.setProcessType(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.processTypeColumn)));
				msg.setRcvTime(cur.getLong(cur.getColumnIndex(Message2.MessageColumns.rcvTimeColumn)));
				msg.setSdTime(cur.getLong(cur.getColumnIndex(Message2.MessageColumns.sdTimeColumn)));
				msg.setSendee(cur.getString(cur.getColumnIndex(Message2.MessageColumns.sendeeColumn)));
				msg.setSendeeType(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.sendeeTypeColumn)));
				msg.setSender(cur.getString(cur.getColumnIndex(Message2.MessageColumns.senderColumn)));
				msg.setServiceType(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.serviceTypeColumn)));
				msg.setUniKey(cur.getString(cur.getColumnIndex(Message2.MessageColumns.uniKeyColumn)));
				// setUnread(true) stores 0, so a stored 0 comes back as 0 and any other stored
				// value comes back as 1.
				msg.setUnread(cur.getInt(cur.getColumnIndex(Message2.MessageColumns.unreadColumn)) == 0);
				results.add(msg);
			}
			} finally {
				// Closing in finally releases the cursor even if a column read throws.
				cur.close();
			}
		}
		return results;
	}

}
