/*
 * Downloads launch background images listed by the server into a private "launch" directory and
 * records each one through LaunchBgiDb. Entries whose adid already exists are skipped. Any failure
 * stops the loop, and then the update timestamp is not saved, so a later check can retry. On both
 * the success and the error path, the service's checked flag is reset and the service stops
 * itself.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi;
import com.zenvator.fmclock.db.launchbgi.LaunchBgiDb;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class LaunchBgImageTask implements Runnable {
	final CheckLaunchBgImageService service;
	LaunchBgImageTask(CheckLaunchBgImageService service, SharedPreferences preferences, long startTime) {

		this.service = service;
		this.preferences = preferences;
		this.startTime = startTime;
	}

	private final SharedPreferences preferences;
	private final long startTime;

	@Override
	public void run() {
		try {
			String url = ServerUrls.launchMenuUrl;
			url = url + "?device_type=3";
			// Falls back to the files directory and then the cache directory when the previous
			// path is null.
			String rootDir = this.service.getDir("launch", Context.MODE_PRIVATE).getAbsolutePath();
			if (rootDir == null) {
				rootDir = service.getFilesDir().getAbsolutePath();
			}
			if(rootDir==null){
				rootDir = service.getCacheDir().getAbsolutePath();
			}
			String data = HttpUtil
					.httpPostForm(url, "");
			boolean ok = true;
			if (data != null && rootDir!=null) {
				// The response is a bare JSON array, so it is wrapped as {"ret": ...} to let the
				// parser return a map whose "ret" entry is the list.
				data = "{\"ret\":"+data+"}";
				Hashtable<String, Object> resultMap = new Hashtable<String, Object>();
				List<Map> retList = (List<Map>) new JsonParser().parseJsonToObjectMap(data,
						resultMap).get("ret");
				SimpleDateFormat formt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for(int i=0;retList!=null && i<retList.size();i++){
					InputStream in = null;
					OutputStream out = null;
					try{
						Map map = retList.get(i);
						if(!LaunchBgiDb.existsByKey(service, (String)map.get("adid"))){
							LaunchBgi lb = new LaunchBgi();
							lb.key = (String)map.get("adid");
							// Dates arrive without a time, so start_time is pinned to 00:00:00 and
							// end_time to 23:59:59, and the entry covers both whole days.
							lb.beginTime = formt.parse((String)map.get("start_time")+" 00:00:00").getTime();
							lb.endTime = formt.parse((String)map.get("end_time")+" 23:59:59").getTime();
							lb.extra = "{}";
							lb.link = (String)map.get("adlink");
							lb.right = 1;
							lb.url = (String)map.get("adpath_h");
							DebugLog.log(null, "下载启动图,"+lb.url, this.getClass());
							{
								File imageFile1 = new File(rootDir, lb.key+".png");
								// The file name comes from the server's adid, so an adid that
								// resolves outside rootDir is skipped. The finally block still
								// closes the streams.
								if (!isInsideDir(new File(rootDir), imageFile1)) {
									DebugLog.log(null, "启动图文件名无效," + lb.key, this.getClass());
									continue;
								}
								URL pic_url = new URL(lb.url);
								URLConnection conn = pic_url.openConnection();
								in = new BufferedInputStream(
										conn.getInputStream());
								if(imageFile1.exists())
									imageFile1.delete();
								out = new FileOutputStream(imageFile1);
								int size = 0;
								byte[] buffer = new byte[1024];
								while ((size = in.read(buffer, 0, buffer.length)) > -1) {
									out.write(buffer, 0, size);
								}
								out.flush();
								out.close();
								in.close();
								lb.location = imageFile1.getAbsolutePath();
								// The record is inserted only after the whole file is written, so
								// the database never points at an image that was only partly
								// downloaded.
								LaunchBgiDb.insertRecord(service, lb);
							
							}
						}
					}catch(Exception e){
						DebugLog.log(null, "下载失败1", this.getClass());
						e.printStackTrace();
						ok = false;
						// A single failed entry ends the loop and clears ok, so the timestamp
						// below is left unchanged.
						break;
					}finally{
						CommonUtils.closeQuietly(out);
						CommonUtils.closeQuietly(in);
					}
				}
				if(ok){
					SharedPreferences.Editor editor = this.preferences.edit();
					Calendar cal = Calendar.getInstance();
					// Stores midnight of the day the check started, not the finish time, under
					// "lauch_bgi_update".
					cal.setTimeInMillis(startTime);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					
					editor.putLong("lauch_bgi_update",  cal.getTime().getTime());	
					editor.commit();
					formt.format(cal.getTime());
				}
			}
			this.service.checked = false;
			this.service.stopSelf();
		} catch (Exception e) {
			DebugLog.log(null, "下载失败2", this.getClass());
			e.printStackTrace();
			this.service.checked = false;
			this.service.stopSelf();
		}
	}

	/**
	 * Returns true only when the file's canonical parent is exactly the canonical dir, so paths
	 * into subdirectories are rejected as well.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		File base = dir.getCanonicalFile();
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(base);
	}
}
