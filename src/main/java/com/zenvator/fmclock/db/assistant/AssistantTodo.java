package com.zenvator.fmclock.db.assistant;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.util.SlideView;

public class AssistantTodo implements Parcelable {
	/**
	 * Android looks up this static CREATOR field to rebuild instances; it delegates to
	 * AssistantTodoCreator.
	 */
	public static final Parcelable.Creator<AssistantTodo> CREATOR = new AssistantTodoCreator();
	

	public int todoId = -1;
	public long alarmTime = -1;
	public String path = null;
	public String expandableColumn = null;
	public int active =-1;
	public SlideView slideView;
	
	public static String tableName = "assitant_todo";
	public static class AssistantTodoColumns {
		public static String  columnId="id";
		public static String  columnTime="time";
		public static String  columnPath="path";
		public static String  columnExpandable="expandable_column";
		public static String  columnActive="active";
		
	}
	public AssistantTodo(){}
	
	//反序列化
	AssistantTodo(Parcel source){
		// Reads fields in exactly the order writeToParcel writes them; changing one side without
		// the other mixes up the values.
		todoId   = source.readInt();
		alarmTime = source.readLong();
		path = source.readString();
		expandableColumn = source.readString();
		active = source.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(todoId);
		dest.writeLong(alarmTime);
		dest.writeString(path);
		dest.writeString(expandableColumn);
		dest.writeInt(active);
	}
	
	/**
	 * Unset fields are left out, but the table declares path, time, expandable_column and active
	 * NOT NULL. All four must be set before an insert, or SQLite rejects the row.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		if(todoId!=-1){
			cv.put(AssistantTodoColumns.columnId, todoId);
		}
		if(path!=null){
			cv.put(AssistantTodoColumns.columnPath, path);
		}
		if(alarmTime!=-1){
			cv.put(AssistantTodoColumns.columnTime, alarmTime);
		}
		if(expandableColumn!=null){
			cv.put(AssistantTodoColumns.columnExpandable, expandableColumn);
		}
		if(active!=-1){
			cv.put(AssistantTodoColumns.columnActive,active);
		}
		return cv;
		
	}
	
	public AlarmItem toAlarmItem(){
		AlarmItem item = new AlarmItem();
		item.repeatDays = 0;
		item.contentId = "-1";
		item.createTime = System.currentTimeMillis();
		item.duration = 0L;
		item.enabled = (active==1);
		item.rowId = this.todoId;
		item.isTemp = true;
		item.lastModifiedTime  = item.createTime;
		item.ringtone = 4;
		item.time = alarmTime;
		item.name = path;
		return item;
	}
	
	@Override
	public String toString(){
		// Produces the newline-separated form that queryActive writes to the debug log.
		StringBuffer sb = new StringBuffer();
		sb.append(todoId).append("\n");
		sb.append(path).append("\n");
		sb.append(alarmTime).append("\n");
		sb.append(expandableColumn).append("\n");
		sb.append(active);
		return sb.toString();
	}
}
