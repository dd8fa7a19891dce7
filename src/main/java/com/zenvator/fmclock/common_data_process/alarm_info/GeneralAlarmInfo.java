/*
 * Mutable record for one alarm, with public fields and no checks, so any code can set them
 * directly; toString prints every field except flagged and remark, which stay out of log output.
 */
package com.zenvator.fmclock.common_data_process.alarm_info;

public class GeneralAlarmInfo {
	public boolean flagged;
	public int alarmId;
	public long duration;
	public long time;
	public int repeat;
	public String remark;
	public String playInfo;
	public boolean isShared;
	public String cname;
	public String sender;
	public String sendee;
	public String openId;
	public long createTime;
	public String uuid;
	public int ring; //默认ring为0
	public String cid;
	
	public String toString() {
		return "GeneralAlarmInfo [alarmId=" + alarmId + ", duration="
				+ duration + ", time=" + time + ", repeat=" + repeat
				+ ", playInfo=" + playInfo + ", isShared=" + isShared
				+ ", cname=" + cname + ", sender=" + sender + ", sendee="
				+ sendee + ", openId=" + openId + ", createTime=" + createTime
				+ ", uuid=" + uuid + ", ring=" + ring + ", cid=" + cid + "]";
	}

	
	
}
