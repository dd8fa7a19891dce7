/*
 * Builds a priority-sorted list of alarm entries from an alarm record's JSON play info, dropping
 * type 3 entries; each entry's type maps to a priority that compareTo uses for ordering.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting.list.data;

import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.util.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmItem2 implements Comparable{
	@Override
	public int compareTo(Object another) {
		// Comparing with anything other than an AlarmItem2 throws ClassCastException here.
		return this.comparePriority((AlarmItem2) another);
	}

	public String alarmId;
	public int type;
	public boolean enabled;
	public int priority;
	
	public AlarmItem2(Object newAlarmId,Object on,Object newType,Object packageName){
		this.alarmId=String.valueOf(newAlarmId);
		// Only a value equal to the string "1" enables the item; an Integer 1 would not.
		if (on.equals("1")) {
			this.enabled=true;
		}else{
			this.enabled=false;
		}
		this.type=Integer.parseInt(String.valueOf(newType));
		// Lower priority values sort first
		if (this.type==1) {
			// Types outside 1 to 7 keep the default priority 0 and so sort ahead of type 1.
			priority=1;
		}else if (this.type==5 || this.type==6) {
			priority=2;
		}else if (this.type==7) {
			priority=3;
		}else if (this.type==2) {
			priority=4;
		}else if (this.type==4 || this.type==3) {
			priority=5;
		}
	}
	
	public static List<AlarmItem2> parseAlarms(AlarmContent ac){
		JsonParser jp=new JsonParser();
		Map<String,Object> resultMap=new HashMap<String,Object>();
		resultMap=jp.parseJsonToObjectMap(ac.playInfo, resultMap);
		// The JSON must hold an "infos" list whose maps carry id, on and type keys.
		List<Map<String,Object>> infosList=(List<Map<String,Object>>) resultMap.get("infos");
		List<AlarmItem2> alarms=new ArrayList<AlarmItem2>(resultMap.size());
		for (int i = 0; i < infosList.size(); i++) {
			Map<String,Object> srcinfo=infosList.get(i);
			int type=Integer.parseInt(String.valueOf(srcinfo.get("type")));
			if (type==3) {//跳过类型3的条目
				continue;
			}
			alarms.add(new AlarmItem2(srcinfo.get("id"), srcinfo.get("on"), srcinfo.get("type"), ""));
		}
		// The sort is stable, so types 5 and 6, both priority 2, keep their order from the JSON.
		Collections.sort(alarms);
		return alarms;
	} 
	
	/**
	 * 比较两对象
	 * @param alarmItem2 与自身比较的对象
	 * @return 与另外一个对象的比较正负值
	 */
	public int comparePriority(AlarmItem2 alarmItem2) {
		// E.g. type 1 (priority 1) against type 2 (priority 4) gives -3, so the type 1 item sorts
		// first.
		return priority-alarmItem2.priority;
	}
	
	/**
	 * 改写后的输出方式
	 * @return String 类型，信息以type enabled alarmId打印
	 */
	@Override
	public String toString() {
		return String.valueOf(type)+" "+String.valueOf(enabled)+" "+alarmId;
	}

}
