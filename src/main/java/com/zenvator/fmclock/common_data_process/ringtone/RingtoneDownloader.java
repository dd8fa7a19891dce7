/*
 * Downloads queued ringtone files one at a time on a background thread and records each finished
 * file in the ringtone table. start3 launches a DownloadThread, whose run checks the network: with
 * Wi-Fi it calls downloadAll at once, while without a network it shows a toast and on mobile data
 * a dialog, both only when type is 1. downloadAll feeds rows to downloadOne, which writes a temp
 * file, moves it into place, marks the download row and inserts or updates the ringtone row.
 * Progress reaches the optional listener.
 */
package com.zenvator.fmclock.common_data_process.ringtone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownDao;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownInfo;
import com.zenvator.fmclock.util.NetworkType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RingtoneDownloader {

	private RingtoneDownDao downloadDao;
	private RingtoneDao ringtoneDao;
	/**
	 * Collects every ringtone finished by this downloader, across all downloadAll runs, and is
	 * passed whole to onAllDownloaded.
	 */
	private List<RingtoneInfo> downloadedList = new ArrayList<RingtoneInfo>();
	
	private Context context;
	
	/**
	 * Type 1 lets the thread show a toast or dialog when not on Wi-Fi; other values, such as the 0
	 * used by RingtoneResolver, download only on Wi-Fi and otherwise stay silent.
	 */
	private int type;
	/**
	 * Set this before start3; its callbacks run on the thread doing the download, not the main
	 * thread, so UI work in them must be posted.
	 */
	public DownloadListener listener = null;
	
	public RingtoneDownloader(Context context, int type) {
		this.context = context;
		this.type = type;
		this.downloadDao = new RingtoneDownDao();
		this.ringtoneDao = new RingtoneDao();
	}

	/**
	 * 开启下载线程，保证线程顺序下载，并当铃声列表有刷新时动态改变
	 */
	public void start3() {
		DownloadThread downloadTask = new DownloadThread();
		downloadTask.start();
	}
	//顺序下载
	public class DownloadThread extends Thread {
		
		public DownloadThread() {
		}
		
		@Override
		public void run() {
			//判断网络，如果没网就不要下载了
		    if (NetworkType.NETWORK_NONE == NetworkType.getNetworkType(context)) {
				if (type != 0) {
					if (type == 1) {
						// This thread has no message loop, so the toast is shown from the main one.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} else if (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(context) && NetworkType.NETWORK_WIFI != NetworkType.getNetworkType(context)) {
				if (type != 0) {
					if (type == 1) {
						// The dialog too is built and shown on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
				    	AlertDialog.Builder build = new AlertDialog.Builder(context);
			            build.setTitle(context.getString(R.string.system_alert_title));
			            build.setMessage(context.getString(R.string.download_no_wifi));
			            // Confirming hands this thread to RetryClickListener, which runs
			            // downloadAll even though the connection is not Wi-Fi.
			            build.setPositiveButton(R.string.btn_confirm, new RetryClickListener(DownloadThread.this));
			            build.setNegativeButton(R.string.btn_cancel, new CancelClickListener(DownloadThread.this));
			            build.show();
							}
						});
					}
				}
			} else {
			    downloadAll();
			}
		}
		
		/**
		 * 下载所有暂存的铃声
		 */
		public void downloadAll(){
		    // The list is re-queried once it empties so rows added mid-run are also downloaded;
		    // a row already tried in this run, whose download failed, is not taken again.
		    // onAllDownloaded fires only when a re-query brings no untried row, never when the
		    // first query is empty.
		    List<RingtoneDownInfo> downList = downloadDao.queryByUrl("0", context);
		    Set<String> tried = new HashSet<String>();
            while (downList.size() > 0) {
                // Removing the head before downloading leaves the list empty right after the last
                // item, which is when the re-query check below runs.
                RingtoneDownInfo ri = downList.get(0);
                downList.remove(0);
                tried.add(ri.remoteId);
                this.downloadOne(ri);
                //为了使下载中途 新加入的下载任务也能排队下载
                if (downList.size() <= 0) {
                    for (RingtoneDownInfo next : downloadDao.queryByUrl("0", context)) {
                        if (!tried.contains(next.remoteId)) {
                            downList.add(next);
                        }
                    }
                    if (downList.size() == 0 && listener != null) {
                        listener.onAllDownloaded(downloadedList);
                    }
                }
            }
		}
		
		/**
		 * 下载一个铃声
		 * @param ri 铃声描述信息
		 */
		private void downloadOne(RingtoneDownInfo ri) {

			try {
				int BUFFER_SIZE = 1024;
				RingtoneInfo ringtoneInfo = new RingtoneInfo();
				// The URL is trimmed at each use, so stray whitespace in the stored url changes
				// neither the request nor the file names.
				java.net.URL url = new URL(ri.url.trim()); 
				URLConnection conn = url.openConnection();
				InputStream inStream = new BufferedInputStream(conn.getInputStream());
				DebugLog.log(null, "更新进来了initDown:" + ri.url.trim(), context.getClass());
				//写入临时目录
				File tempFile = new File(context.getDir("ringtone_temp_download", Context.MODE_PRIVATE), fileNameOf(ri.url.trim())+".mp3");
				OutputStream outStream = new FileOutputStream(tempFile);
				byte buffer[] = new byte[BUFFER_SIZE];
				int readLen = 0;
				while ((readLen = inStream.read(buffer, 0, buffer.length)) > -1) {
					outStream.write(buffer, 0, readLen);
				}
				outStream.flush();
				outStream.close();
				inStream.close();
				//临时文件移到正式下载目录
				File file = new File(context.getDir("ringtone_download", Context.MODE_PRIVATE), fileNameOf(ri.url.trim()));
				// renameTo reports failure by returning false; then nothing is recorded, the row
				// keeps its state, and the tried set in downloadAll keeps it from being taken
				// again this run.
				boolean moveSuccess = tempFile.renameTo(file);
				String path = file.getAbsolutePath();
				if(moveSuccess){
					//修改下载表的状态,标记为下载完成
					ContentValues values = new ContentValues();
					values.put(RingtoneDownInfo.Columns.other1, "1");
					RingtoneDownDao.updateByRemoteId(context, ri.remoteId, values);
					//将下载表信息转化为已下载铃声
					ringtoneInfo = downloadDao.toRingtoneInfo(ri, path);
					//已有则更新路径，否则向铃声表插入铃声
					if(isAlreadyDownloaded(ri)){
						values.put(RingtoneInfo.Columns.PATH, path);
						RingtoneDao.updateRingtoneByKey(context, ringtoneInfo.remoteId, values);
					}else{
						RingtoneDao.insertRingtone(context, ringtoneInfo);
					}
					downloadedList.add(ringtoneInfo);
					//通知列表刷新
					if (listener != null) {
						listener.onItemDownloaded(ringtoneInfo);
						}
				}
			}catch (Exception e) {
			
			}
		}
		
		/**
	     * 查询要下载的铃声是否已被下载过
	     * 
	     * @param downloadRingtoneInfo
	     *            请求下载的铃声信息
	     * @return 已下载则返回true，否则返回false
	     */
	    private boolean isAlreadyDownloaded(RingtoneDownInfo downloadRingtoneInfo) {
	        boolean result = false;
	        
	        RingtoneInfo downloadInfo = new RingtoneInfo();
	        downloadInfo = ringtoneDao.getRingtoneByKey(context, downloadRingtoneInfo.remoteId);
	        if (downloadInfo != null) {
	            DebugLog.log(null, downloadInfo.toString(), getClass());
	            result = true;
	        }
	        
	        return result;
	    }
		
		/**
		 * 获取文件的确切文件名
		 * @param url 文件完整路径
		 * @return 文件名
		 */
		public String fileNameOf(String url) {
			// Returns the text after the last slash; a string with no slash comes back whole,
			// because lastIndexOf gives -1 and the substring starts at 0.
			return url.substring(url.lastIndexOf("/") + 1);
		}
	}
	
	public interface DownloadListener {
		public void onItemDownloaded(RingtoneInfo ringtoneInfo);
		public void onAllDownloaded(List<RingtoneInfo> downloadedInfos);
	}
}
