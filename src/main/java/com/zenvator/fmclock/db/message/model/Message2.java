/*
 * Holds one message row in memory and converts it to the ContentValues that MessageDao writes.
 * Every field starts at a sentinel, -1 for numbers and null for text, and toContentValues copies
 * only fields that differ from their sentinel, so an object built for an update carries just the
 * columns that were set. MessageColumns supplies the column names shared by this class and by
 * MessageDao's DDL, filters and cursor reads.
 */
package com.zenvator.fmclock.db.message.model;

import android.content.ContentValues;

/** 
 * 消息(服务)接受和发送实体
 */
public class Message2 {
	/**
	 * -1 here and in the other numeric fields means unset; a field holding -1 is left out by
	 * toContentValues, so -1 itself can never be written through it.
	 */
	private int id = -1; //服务ID，本地SQLite数据库主键
	private String uniKey = null; //服务全局唯一key
	private String sendee = null; //接受者的ID
	private String sender = null; //发送者的ID
	private int sendeeType = -1; //接受者类型
	private int serviceType = -1; //服务类型
	private int processType = -1; //处理方式
	private String mainData = null; //消息数据
	private String extraData = null; //额外信息
	/**
	 * Holds 0 or 1 once setUnread is called; -1 keeps the column out of toContentValues.
	 */
	private int unread = -1; //未读标志
	private long rcvTime = -1; //收到时间
	private long sdTime = -1; //发送时间
	private int processResult = -1; //处理结果

	/**
	 * 根据成员参数生成ContentValues，没有任何值时返回null
	 * @return
	 */
	public ContentValues toContentValues() {
		// Stays true only if no field was set, which decides between returning the values and
		// returning null.
		boolean isEmpty = true;
		ContentValues result = new ContentValues();
		if (-1 != id) {
			// Including id lets an insert give its own primary key instead of AUTOINCREMENT
			// assigning one.
			result.put(MessageColumns.idColumn, id);
			isEmpty = false;
		}
		if (null != extraData) {
			result.put(MessageColumns.extraDataColumn, extraData);
			isEmpty = false;
		}
		if (null != mainData) {
			result.put(MessageColumns.mainDataColumn, mainData);
			isEmpty = false;
		}
		if (-1 != processResult) {
			result.put(MessageColumns.processResultColumn, processResult);
			isEmpty = false;
		}
		if (-1 != processType) {
			result.put(MessageColumns.processTypeColumn, processType);
			isEmpty = false;
		}
		if (-1 != rcvTime) {
			result.put(MessageColumns.rcvTimeColumn, rcvTime);
			isEmpty = false;
		}
		if (-1 != sdTime) {
			result.put(MessageColumns.sdTimeColumn, sdTime);
			isEmpty = false;
		}
		if (null != sendee) {
			result.put(MessageColumns.sendeeColumn, sendee);
			isEmpty = false;
		}
		if (-1 != sendeeType) {
			result.put(MessageColumns.sendeeTypeColumn, sendeeType);
			isEmpty = false;
		}
		if (null != sender) {
			result.put(MessageColumns.senderColumn, sender);
			isEmpty = false;
		}
		if (-1 != serviceType) {
			result.put(MessageColumns.serviceTypeColumn, serviceType);
			isEmpty = false;
		}
		if (null != uniKey) {
			result.put(MessageColumns.uniKeyColumn, uniKey);
			isEmpty = false;
		}
		if (-1 != unread) {
			result.put(MessageColumns.unreadColumn, unread);
			isEmpty = false;
		}

		// Returns null when all thirteen fields hold their sentinels; an object on which only
		// setUnread(false) was called yields one entry, unread=1.
		return isEmpty ? null : result;
	}

	public int getId() {
		return id;
	}

	/**
	 * 服务ID，本地SQLite数据库主键
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 服务全局唯一key
	 * @param uniKey
	 */
	public void setUniKey(String uniKey) {
		this.uniKey = uniKey;
	}

	public String getSendee() {
		return sendee;
	}

	/**
	 * 接受者的ID
	 * @param sendee
	 */
	public void setSendee(String sendee) {
		this.sendee = sendee;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * 发送者的ID
	 * @param sender
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getSendeeType() {
		return sendeeType;
	}

	/**
	 * 接受者类型
	 */
	public void setSendeeType(int sendeeType) {
		this.sendeeType = sendeeType;
	}

	public int getServiceType() {
		return serviceType;
	}

	/**
	 * 服务类型
	 */
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 处理方式
	 */
	public void setProcessType(int processType) {
		this.processType = processType;
	}

	public String getMainData() {
		return mainData;
	}

	/**
	 * 消息数据
	 */
	public void setMainData(String mainData) {
		this.mainData = mainData;
	}

	/**
	 * 额外信息
	 * @param extraData
	 */
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * 未读标志
	 */
	public void setUnread(boolean read) {
		// Maps true to 0 and false to 1; MessageDao.query passes stored value == 0, so a stored 0
		// or 1 survives a read and rewrite unchanged.
		unread = read ? 0 : 1;
	}

	/**
	 * 消息接受时间
	 */
	public void setRcvTime(long rcvTime) {
		this.rcvTime = rcvTime;
	}

	/**
	 * 消息发送时间
	 */
	public void setSdTime(long sdTime) {
		this.sdTime = sdTime;
	}

	/**
	 * 处理结果
	 */
	public void setProcessResult(int processResult) {
		this.processResult = processResult;
	}

	public int getProcessResult() {
		return processResult;
	}

	/**
	 * The names are public static non-final fields, so reassigning one changes every SQL string
	 * built from it afterwards.
	 */
	public static class MessageColumns {
		public static String idColumn = "id";
		public static String uniKeyColumn = "uni_key";
		public static String sendeeColumn = "sendee";
		public static String senderColumn = "sender";
		public static String sendeeTypeColumn = "sendee_type";
		public static String serviceTypeColumn = "service_type";
		public static String processTypeColumn = "process_type";
		public static String mainDataColumn = "main_data";
		public static String extraDataColumn = "extra_data";
		public static String unreadColumn = "unread";
		public static String rcvTimeColumn = "rcv_time";
		public static String sdTimeColumn = "sd_time";
		public static String processResultColumn = "process_result";
	}

	@Override
	public String toString() {
		// Prints raw field values, so unset fields show as -1 or null and unread shows its 0/1
		// code.
		return "Message [id=" + id + ", uniKey=" + uniKey + ", sendee=" + sendee + ", sender=" + sender + ", sendeeType=" + sendeeType + ", serviceType="
				+ serviceType + ", processType=" + processType + ", mainData=" + mainData + ", extraData=" + extraData + ", unread=" + unread + ", rcvTime="
				+ rcvTime + ", sdTime=" + sdTime + ", processResult=" + processResult + "]";
	}

}
