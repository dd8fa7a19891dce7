/*
 * Runs download bookkeeping for SimpleDownloadService on the handler's thread, chosen by message
 * code: 1 starts a download, 4 reports progress, 5 records a finished file and 6 a failed one.
 * State per download id lives in the static SimpleDownloadService.activeDownloads map. Each
 * DownloadProgress counts pending URLs in total and keeps a per-URL percent in progressMap.
 * Starting a URL raises the count and finishing or failing lowers it; at zero the id is removed
 * and a success or fail broadcast, limited to the app package, is sent. Once the map is empty the
 * service stops itself.
 */
package com.zenvator.fmclock.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.download.SimpleDownloader.DownloadType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class DownloadMessageHandler extends Handler {
	final SimpleDownloadService service;
	DownloadMessageHandler(SimpleDownloadService service){
		this.service = service;
	}
	
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	Bundle data = msg.getData();
			String url = data.getString("url");
			String id = data.getString("EXTRA_ID");
			String mimeType = data.getString("EXTRA_MIMETYPE");
			boolean isDownloadList = data.getBoolean("EXTRA_IS_DOWNLOAD_LIST", false);
			boolean isCache = data.getBoolean("EXTRA_IS_CACHE", false);
			// When these flags are absent, downloads resume partial files and use Wi-Fi only.
			boolean isResume = data.getBoolean("EXTRA_CONTINUE_DOWNLOAD", true);
			boolean wifiOnly = data.getBoolean("EXTRA_WIFIONLY", true);
			// An empty or missing type falls back to DEFAULT. A non-empty name that matches no
			// DownloadType constant makes valueOf throw IllegalArgumentException.
			DownloadType downloadType = DownloadType.valueOf(TextUtils.isEmpty(data.getString("EXTRA_DOWNLOAD_TYPE"))?DownloadType.DEFAULT.toString():data.getString("EXTRA_DOWNLOAD_TYPE"));
			// A further URL under an id already in progress joins that entry, so the id completes
			// only after every one of its URLs ends.
			if(SimpleDownloadService.activeDownloads.containsKey(id)){
				SimpleDownloadService.DownloadProgress progress = SimpleDownloadService.activeDownloads.get(id);
				progress.total++;
				progress.progressMap.put(url, 0);
			}else{
				SimpleDownloadService.DownloadProgress progress = new SimpleDownloadService.DownloadProgress();
				progress.total = 1;
				progress.progressMap.put(url, 0);
				SimpleDownloadService.activeDownloads.put(id, progress);
			}
			SimpleDownloader.getInstance().download(service, url, mimeType, isCache, 
					service.new DownloadCallback(id, isDownloadList, isCache, isResume, wifiOnly, downloadType), true, wifiOnly, downloadType, isResume);
        	break;
        case 4:
        	data = msg.getData();
        	url = data.getString("url");
        	id = data.getString("EXTRA_ID");
        	isDownloadList = data.getBoolean("EXTRA_IS_DOWNLOAD_LIST", false);
        	downloadType = DownloadType.valueOf(TextUtils.isEmpty(data.getString("EXTRA_DOWNLOAD_TYPE"))?DownloadType.DEFAULT.toString():data.getString("EXTRA_DOWNLOAD_TYPE"));
			long current = data.getLong("current");
			long total = data.getLong("total");
			if(SimpleDownloadService.activeDownloads.containsKey(id)){
				int progressInt = 0;
				// Percent is 100*current/total in long arithmetic, so 512 of 2048 bytes gives 25.
				// A non-positive total, or a current past total, reports 0.
				if(total>0 && total>=current){
					progressInt = (int)(100L*current/total);
				}
				SimpleDownloadService.DownloadProgress progress = SimpleDownloadService.activeDownloads.get(id);
				try{
					// If the URL has no entry, unboxing throws and the catch below skips the
					// update. A broadcast goes out only when the whole-number percent changes, and
					// never for a list download.
					int oldProgress = progress.progressMap.get(url);
					if(oldProgress != progressInt){
						progress.progressMap.put(url, progressInt);
						if(!isDownloadList){
							Intent progressIntent = new Intent("com.zenvator.fmclock.action.DOWNLOAD_PROGRESS");
							progressIntent.setPackage("com.zenvator.fmclock");
							progressIntent.putExtra("EXTRA_ID", id);
							progressIntent.putExtra("EXTRA_PROGRESS", service.computeProgress(progress));
							service.sendBroadcast(progressIntent);
						}
					}
				}catch(Exception e){
				}
			}
        	break;
        case 5:
        	File dest = (File)msg.obj;
        	data = msg.getData();
			url = data.getString("url");
			id = data.getString("EXTRA_ID");
			isDownloadList = data.getBoolean("EXTRA_IS_DOWNLOAD_LIST", false);
			isCache = data.getBoolean("EXTRA_IS_CACHE", false);
			isResume = data.getBoolean("EXTRA_CONTINUE_DOWNLOAD", true);
			wifiOnly = data.getBoolean("EXTRA_WIFIONLY", true);
			downloadType = DownloadType.valueOf(TextUtils.isEmpty(data.getString("EXTRA_DOWNLOAD_TYPE"))?DownloadType.DEFAULT.toString():data.getString("EXTRA_DOWNLOAD_TYPE"));
			// If the URL was stored earlier as a cache entry and is now fetched as a kept
			// download, the existing record is passed to DownloadDao.replace.
			DownloadItem oldItem = DownloadDao.queryByUrl(service, url);
			if(oldItem!=null && oldItem.isCache!=isCache && !isCache){
				DownloadDao.replace(service, oldItem);
			}
			// A finished list file is read for its entries. Each entry URL with no downloaded file
			// yet is queued as a code 1 message on service.handler, and entries already on disk
			// are skipped.
			if(isDownloadList){
				if(SimpleDownloadService.activeDownloads.containsKey(id)){
					ArrayList<HashMap<String,String>> entities = ContentInfo.readEntries(dest);
					SimpleDownloadService.DownloadProgress progress = SimpleDownloadService.activeDownloads.get(id);
					// Resetting to zero drops the count the list file itself added, so total
					// counts only the queued entries. If every entry is already present, total
					// stays 0 and success is broadcast at once.
					progress.total = 0;
					for(HashMap<String,String> entity: entities){
						String substUrl = entity.get("url");
						if(SimpleDownloader.getDownloadedFile(service, substUrl) == null){
							Message msgDownload = service.buildMessage(1, id, dest, substUrl);
							Bundle dataDownload = msgDownload.getData();
							dataDownload.putString("EXTRA_ID", id);
							dataDownload.putString("EXTRA_URL", substUrl);
							dataDownload.putBoolean("EXTRA_IS_CACHE", isCache);
							dataDownload.putBoolean("EXTRA_CONTINUE_DOWNLOAD", isResume);
							dataDownload.putBoolean("EXTRA_WIFIONLY", wifiOnly);
							dataDownload.putString("EXTRA_DOWNLOAD_TYPE", downloadType.toString());
							service.handler.sendMessage(msgDownload);
							progress.total++;
							progress.progressMap.put(substUrl, 0);
						}
					}
					if(progress.total <= 0){
						SimpleDownloadService.activeDownloads.remove(id);
						Intent successIntent = new Intent("com.zenvator.fmclock.action.DOWNLOAD_SUCCESS");
						successIntent.setPackage("com.zenvator.fmclock");
						successIntent.putExtra("EXTRA_ID", id);
						service.sendBroadcast(successIntent);
					}
				}
			}else{
				if(SimpleDownloadService.activeDownloads.containsKey(id)){
					SimpleDownloadService.DownloadProgress progress = SimpleDownloadService.activeDownloads.get(id);
					// With total 3 this leaves 2, so the URL is marked 100 and a progress
					// broadcast is sent. With total 1 it reaches 0 and success is broadcast
					// instead.
					progress.total--;
					if(progress.total <=0){
						SimpleDownloadService.activeDownloads.remove(id);
						Intent successIntent = new Intent("com.zenvator.fmclock.action.DOWNLOAD_SUCCESS");
						successIntent.setPackage("com.zenvator.fmclock");
						successIntent.putExtra("EXTRA_ID", id);
						service.sendBroadcast(successIntent);
					}else{
						progress.progressMap.put(url, 100);
						Intent progressIntent = new Intent("com.zenvator.fmclock.action.DOWNLOAD_PROGRESS");
						progressIntent.setPackage("com.zenvator.fmclock");
						progressIntent.putExtra("EXTRA_ID", id);
						progressIntent.putExtra("EXTRA_PROGRESS", service.computeProgress(progress));
						service.sendBroadcast(progressIntent);
					}
				}
			}
			// The service stops only when no id remains, so it stays alive while any other
			// download is pending.
			if(SimpleDownloadService.activeDownloads.isEmpty()){
				service.stopSelf();
			}
        	break;
        case 6:
        	data = msg.getData();
        	id = data.getString("EXTRA_ID");
        	if(SimpleDownloadService.activeDownloads.containsKey(id)){
        		SimpleDownloadService.DownloadProgress progress = SimpleDownloadService.activeDownloads.get(id);
        		// A failure counts as a URL done. An id whose last pending URL fails broadcasts
        		// DOWNLOAD_FAIL even if earlier URLs succeeded, and while others are pending
        		// nothing is sent.
        		progress.total--;
        		if(progress.total <=0){
        			SimpleDownloadService.activeDownloads.remove(id);
        			Intent failIntent = new Intent("com.zenvator.fmclock.action.DOWNLOAD_FAIL");
        			failIntent.setPackage("com.zenvator.fmclock");
        			failIntent.putExtra("EXTRA_ID", id);
        			service.sendBroadcast(failIntent);
        		}
        	}
			if(SimpleDownloadService.activeDownloads.isEmpty()){
				service.stopSelf();
			}
        	break;
        }
    }
}
