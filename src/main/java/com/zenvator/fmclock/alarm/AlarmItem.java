/*
 * Holds one alarm as plain public fields. It is passed between components as a Parcelable built by
 * AlarmItemCreator, and it sorts by time of day alone. compareTo uses compareTimeOfDay, which
 * strips the date from time before comparing.
 */
package com.zenvator.fmclock.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.widget.view.SlideView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmItem implements Parcelable,Comparable{
	/**
	 * -1 marks an alarm that has no row id yet.
	 */
	public int rowId = -1;
	
	/**
	 * 闹钟名称
	 */
	public String name;
	
	public String sharedAvatarPath1;
	
	public String sharedAvatarPath2;
	
	public String sharedAvatarPath3;

	/**
	 * 使用的铃声
	 */
	public int ringtone;

	/**
	 * 内容ID
	 */
	public String contentId;

	public GeneralAlarmInfo content;

	/**
	 * 定时时间
	 */
	public long time;
	
	public long duration =0;

	/**
	 * 周重复天
	 */
	public int repeatDays;

	public long createTime;

	public long lastModifiedTime;

	public boolean enabled;

	/**
	 * 是否是临时闹钟
	 */
	public boolean isTemp;
	
	public boolean isShare;
	
	public SlideView slideView;
	
	
	/********************
	 * Parcelable Impl.
	 ******************/

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only these fields go into the parcel, and the creator must read them back in exactly this
	 * order and type. sharedAvatarPath1 to 3, content, isShare and slideView are not
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rowId);
		dest.writeString(name);
		dest.writeInt(ringtone);
		dest.writeString(contentId);
		dest.writeLong(time);
		dest.writeLong(duration);
		dest.writeInt(repeatDays);
		dest.writeLong(createTime);
		dest.writeLong(lastModifiedTime);
		// Booleans go into the parcel as 1 or 0 ints.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(isTemp ? 1 : 0);
	}

	public static final Parcelable.Creator<AlarmItem> CREATOR = new AlarmItemCreator();

	/**
	 * The pattern keeps only hours, minutes and seconds. Formatting and then parsing with it moves
	 * any timestamp onto one common day, and the milliseconds are lost.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id: ").append(rowId).append("\n");
		sb.append("contentId: ").append(contentId).append("\n");
		sb.append("createTime: ").append(createTime).append("\n");
		sb.append("duration: ").append(duration).append("\n");
		sb.append("enabled: ").append(enabled).append("\n");
		sb.append("isTemp: ").append(isTemp).append("\n");
		sb.append("lastModifiedTime: ").append(lastModifiedTime).append("\n");
		sb.append("name: ").append(name).append("\n");
		sb.append("repeatdays: ").append(repeatDays).append("\n");
		sb.append("ring: ").append(ringtone).append("\n");
		sb.append("time: ").append(time).append("\n");
		sb.append("isShare: ").append(isShare).append("\n");
		return sb.toString();
	}
	
	/*
	 * compare time of day 
	 */
	public int compareTimeOfDay(AlarmItem another) {
		try{
			Date time1 = timeFormat.parse(timeFormat.format(new Date(time)));
			Date time2 = timeFormat.parse(timeFormat.format(new Date(another.time)));
			long timeL1 = time1.getTime();
			long timeL2 = time2.getTime();
			if (timeL1 > timeL2) {
				return 1;
			} else if (timeL1 < timeL2) {
				return -1;
			} else {
				return 0;
			}
		}catch (Exception e) {
			return 0;
		}
	}

	@Override
	public int compareTo(Object another) {
		AlarmItem target = (AlarmItem)another;
		// Casts without a check, so only AlarmItem instances may be compared.
		return this.compareTimeOfDay(target);
	}


}
