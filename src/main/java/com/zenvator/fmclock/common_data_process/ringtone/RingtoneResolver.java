/*
 * Looks up a ringtone by id in the ringtone table and reports either its playable local file or a
 * fallback, queuing a download when asked. downloadRingtone saves a download row built from the
 * same table row and starts a type 0 RingtoneDownloader, which downloads only on Wi-Fi and shows
 * no dialog.
 */
package com.zenvator.fmclock.common_data_process.ringtone;

import android.content.Context;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownDao;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownInfo;

import java.io.File;

/**
 * 铃声解析器
 */
public class RingtoneResolver {

	/**
	 * 本地有铃声文件时返回 {2, 文件路径}，否则返回 {1, ids}，
	 * play 为 true 时同时下载该铃声
	 */

	public static Object[] resolveRingtone(Context context, String id, String ids, int checkNumber, boolean play) {
			Object[] objs = new Object[2];

			/* 1.解析出本地有没有，有就直接返回本地地址路径 */
			RingtoneDao ringtoneDao = new RingtoneDao();
			// The row and its path must be non-null, as both are dereferenced without checks.
			RingtoneInfo ringtoneInfo = ringtoneDao.getRingtoneByKey(context, id);

			/* 2.判断出本地有没有 */
			if (!ringtoneInfo.path.trim().equals("")) {//有铃声本地地址
				File file = new File(ringtoneInfo.path);
				// A stored path whose file no longer exists takes the same fallback as an empty
				// path.
				if (file.exists()) {
					objs[0] = 2;//返回本地路径
					objs[1] = file.getAbsolutePath();
				} else {//文件不存在
					if(play){
						downloadRingtone(context, id);
					}
					objs[0] = 1;
					objs[1] = ids;
				}
			} else {//没有本地路径
				if(play){
					downloadRingtone(context, id);
				}
				objs[0] = 1;

				objs[1] = ids;
			}

			return objs;
	}
	
	
	/**
	 * 描述：若本地未找到相应的铃声，就下载之 
	 */
	private static void  downloadRingtone(Context context, String id){
		RingtoneDownInfo ringtoneDownInfo = new RingtoneDao().getRingtoneByKey(context, id).toRingtoneDownInfo(); //根据下载类生成			
		RingtoneDownDao downloadDao = new RingtoneDownDao();			
		DebugLog.log(null, ringtoneDownInfo.toString(), context.getClass());
		
		downloadDao.save(context, ringtoneDownInfo);
		new RingtoneDownloader(context, 0).start3();
	}
}
