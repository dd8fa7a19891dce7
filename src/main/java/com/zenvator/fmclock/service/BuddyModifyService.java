/*
 * Writes a batch of buddy records, received in the start intent, into the local database one at a
 * time, downloading missing thumbnail images into the avatar cache along the way. onStartCommand
 * starts a queue thread that launches a BuddyUpdateTask for the head of the list and then waits on
 * the volatile ready flag. The task's onPostExecute removes that head and sets ready again, so
 * items are handled strictly in order. Once the list is empty the thread stops the service, and
 * onDestroy broadcasts a refresh action for the buddy list.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class BuddyModifyService extends Service {

	private List<Buddy> buddyQueue;
	/**
	 * Written on the main thread by onPostExecute and read by the queue thread, hence volatile;
	 * true means no task is in flight.
	 */
	private volatile boolean ready = true;
	/**
	 * Keeps a second queue thread from starting while a batch is still being worked through.
	 */
	private boolean running = false;
	private BuddyDao buddyDao = new BuddyDao();
	
	public BuddyModifyService() {
		super();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//判断一下是否在运行，以及网络状态
		if(intent != null && !running && NetworkType.getNetworkType(this)!=NetworkType.NETWORK_NONE){
			// A null intent (which a sticky restart can deliver), a batch already running, or no
			// network all cause the request to be ignored.
			running = true;
			buddyQueue = intent.getParcelableArrayListExtra("BUDDIES");
			BuddyQueueThread queueThread = new BuddyQueueThread();
			queueThread.start();
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		buddyDao = null;
		buddyQueue = null;
		
		// Tells receivers that the stored buddy data may have changed.
		Intent intent = new Intent("com.zenvator.fmclock.activity.bedfriend.REFRESH_LIST_VIEV_RECEIVER");
		sendBroadcast(intent);
		
		super.onDestroy();
	}

	private class BuddyQueueThread extends Thread{

		@Override
		public void run() {
			while(buddyQueue.size() > 0){
				// A task is launched only after the previous one has finished; the inner size
				// check guards the read of the head item.
				if(ready){
					ready = false;
					try {
						if(buddyQueue.size()>0){
							new BuddyUpdateTask().execute(buddyQueue.get(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
			// running is cleared before stopSelf so that a new start can begin another batch.
			running = false;
			BuddyModifyService.this.stopSelf();
		}
	}	
	
	private class BuddyUpdateTask extends AsyncTask<Buddy,Integer,Void>{

		@Override
		protected Void doInBackground(Buddy... params) {			
			try {
				// The network is checked again, since it may have dropped after the batch began.
				if(NetworkType.getNetworkType(BuddyModifyService.this) != NetworkType.NETWORK_NONE){
					Buddy buddy =params[0];
					// Status 1 saves the whole record, with an empty thumbnail and members
					// defaulting to an empty string; other statuses update the existing row found
					// by fmNumber.
					if(buddy.status == 1){
						buddy.minAvatar="";
						buddy.members = buddy.members ==null?"":buddy.members;
						buddyDao.saveBuddy(BuddyModifyService.this, buddy);
					}else{
						// An empty thumbnail is written straight away; a non-empty one is written
						// only once it is in the cache, so the column is not set for an image that
						// failed to download.
						if(buddy.minAvatar!=null ){
							ContentValues values = new ContentValues(1);
							//如果缩略图不空，确认缓存中有此文件，如没有，执行缓存
							if(buddy.minAvatar.equals("")){
								values.put(Buddy.Columns.columnMinAvatar, buddy.minAvatar);
								buddyDao.updateByFmNumber(BuddyModifyService.this, buddy.fmNumber, values);
								
							}else if(this.cacheBuddyLogo(buddy)){
								values.put(Buddy.Columns.columnMinAvatar, buddy.minAvatar);
								buddyDao.updateByFmNumber(BuddyModifyService.this, buddy.fmNumber, values);
							}
						}
						//缓存成功后或无logo，设置minAvatar字段为null，不更新
						buddy.minAvatar = null;
						if(buddy.toContentValues()!=null){
							buddyDao.updateByFmNumber(BuddyModifyService.this, buddy.fmNumber, buddy.toContentValues());
						}
					}
				}						
			} catch (Exception e) {
				// Failures are only printed; onPostExecute still runs, so the item is dropped and
				// the queue moves on.
				e.printStackTrace();
			}
			
			return null;
		}
		
		private boolean cacheBuddyLogo(Buddy buddy) {
			boolean cached = false;
			InputStream input = null;
			OutputStream output = null;
			try {
				BuddyAvatarCache curCache = BuddyAvatarCache.getInstance(BuddyModifyService.this);
				String path = curCache.getAvatarPath(BuddyModifyService.this, buddy.minAvatar.trim());
				// An empty path means the image is not cached yet.
				if (path.equals("")) {
					URL url = new URL(buddy.minAvatar.trim());
					URLConnection conn = url.openConnection();
					input = new BufferedInputStream(conn.getInputStream());
					// Downloads under a name ending in .fmc and then renames the file, so a
					// partial download never sits under the final cache name; the result reports
					// whether the rename succeeded.
					File tmpfile = new File(curCache.getDir(), curCache.getFileName(buddy.minAvatar.trim())
							+ ".fmc");
					output = new FileOutputStream(tmpfile);
					byte data[] = new byte[1024];

					int count;
					while ((count = input.read(data, 0, data.length)) > -1) {
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					cached = tmpfile.renameTo(new File(curCache.getDir(), curCache
							.getFileName(buddy.minAvatar.trim())));
				} else {
					cached = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CommonUtils.closeQuietly(output);
				CommonUtils.closeQuietly(input);
			}

			return cached;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			this.removeFirstBuddy(result);
		}

		protected void removeFirstBuddy(Void result){
			// Index 0 is always the item this task handled, because only one task runs at a time.
			buddyQueue.remove(0);
			ready = true;
		}
		
	}
	
	
}
