/*
 * Hands out one lazily created processor per known type string, cached in static fields so
 * repeated calls with the same type return the same instance. The caller picks the return type T
 * through an unchecked cast, so asking for the wrong class fails with ClassCastException at the
 * call site, not here.
 */
package com.zenvator.fmclock.common_data_process.provider;

import com.zenvator.fmclock.common_data_process.alarm_share.InteractionNoticeProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.PushNoticeProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.SystemNoticeProcessor;

public class ProviderFactory {
	private static NoticeMessageProcessor defaultProcessor;
	private static ShareDataProcessor ringProcessor;
	private static InteractionNoticeProcessor commonProcessor;
	private static SystemNoticeProcessor sharedProcessor;
	private static PushNoticeProcessor smallProcessor;
	
	/**
	 * The branches in getProvider compare literal strings equal to these values, so changing a
	 * value here alone no longer selects its processor.
	 */
	public static String TYPE_DEFAULT="type_0";
	public static String TYPE_RING="type_1";
	public static String TYPE_COMMON="type_10000";
	public static String TYPE_SHARED="type_20000";
	public static String TYPE_SMALL="type_100";
	
	@SuppressWarnings("unchecked")
	public static <T> T getProvider(String type){
		try {
			if(type.equals("type_0")){
				if(defaultProcessor==null){
					defaultProcessor=new NoticeMessageProcessor();
				}
				return (T) defaultProcessor;
			}
			else if(type.equals("type_1")){
				if(ringProcessor==null){
					ringProcessor=new ShareDataProcessor();
				}
				return (T) ringProcessor;
			}
			else if(type.equals("type_10000")){
				if(commonProcessor==null){
					commonProcessor=new InteractionNoticeProcessor();
				}
				return (T) commonProcessor;
			}
			else if(type.equals("type_20000")){
				if(sharedProcessor==null){
					sharedProcessor=new SystemNoticeProcessor();
				}
			return (T) sharedProcessor;
			}
			else if(type.equals("type_100")){
				if(smallProcessor==null){
					smallProcessor=new PushNoticeProcessor();
				}
				return (T) smallProcessor;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for an unknown type; a null type also ends here, because its
		// NullPointerException is caught and printed.
		return null;
	}
}
