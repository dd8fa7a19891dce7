/*
 * Handles storage warnings from downloads; with ONLY_NO_SDCARD_WARN it only shows a toast.
 * Otherwise it walks every download record and fills display fields on non-cache mp3 entries. It
 * collects cache mp3 entries older than one hour and hands them to CleanAutoCacheService when
 * AUTO_CLEAN is set. It may also open CacheCleanActivity. The static cleanActivityOpened flag,
 * checked under cleanLock, lets only one broadcast open that activity while the flag is set.
 */
package com.zenvator.fmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.CacheCleanActivity;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.service.CleanAutoCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownExceptionReciver extends BroadcastReceiver {

	public static String cleanLock = "lock";
	public static boolean cleanActivityOpened = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean onlyNoSdCardWarn = intent.getBooleanExtra(
				"ONLY_NO_SDCARD_WARN", false);

		boolean onlyNoSpaceWarn = intent.getBooleanExtra(
				"ONLY_NO_SPACE_WARN", false);

		if (onlyNoSdCardWarn) {
			Toast
					.makeText(context, R.string.no_sd_card_warn,
							Toast.LENGTH_SHORT).show();
		}
		else//not no_sdcard_warn(include no_space_warn)
		{
			boolean openCleanActivity = intent.getBooleanExtra(
					"OPEN_CLEAN_ACTIVITY", false);
			boolean autoClean = intent.getBooleanExtra(
					"AUTO_CLEAN", false);

			//从url中取第一段路径作为内容ID
	        Pattern pattern = Pattern.compile("[^\\d]*\\/(.*?)\\/.*");
			List<DownloadItem> items = DownloadDao.queryAll(context);
			List<DownloadItem> autoItems = new ArrayList<DownloadItem>();
			List<DownloadItem> cleanItems = new ArrayList<DownloadItem>();
			long autoCleanedLength = 0;
			Map<String, String> idNameMap = null;
			for(int i=0;i<items.size();i++)
			{
				DownloadItem item = items.get(i);
				if (item.url.contains(".mp3") && !item.isCache)
				{
					if(item.url.contains("upload/member/multimedia"))
					{
						// Inside this branch isCache is false, so downloadStatus is always 1.
						item.downloadStatus = item.isCache?0:1; 
						item.extraFlag = item.hasDownload?1:0;
						item.extraText = context.getString(R.string.customs_content);
						//自定义音频的内容ID
						item.extraNumber = 99999;
						cleanItems.add(item);
					}
					else
					{
						// The map is built lazily, so ContentDao is queried at most once per
						// broadcast, and not at all when no such entry exists.
						if(idNameMap == null)
						{
							idNameMap = new HashMap<String,String>();
							List<ContentInfo> allContents = ContentDao.query(context, null, null, 1, 0);
							for(ContentInfo aContent:allContents)
							{
								idNameMap.put(aContent.id, aContent.name);
							}
						}

						Matcher m = pattern.matcher(item.url);
						if(m.matches())
						{
							String pid = m.group(1);
							try
							{
								item.extraNumber = Integer.parseInt(pid);
							}
							catch(NumberFormatException e)
							{
								continue;
							}
							item.extraText = idNameMap.get(pid)==null?context.getString(R.string.others_content):idNameMap.get(pid);
							item.extraFlag = item.hasDownload?1:0;
							item.downloadStatus = item.isCache?0:1; 
							cleanItems.add(item);
						}

					}

				}
				else if (item.url.contains(".mp3") && item.isCache)
				{
					//auto delete
					if ((System.currentTimeMillis()-item.downloadTime) 
							> DateUtils.HOUR_IN_MILLIS) 
					{
						// The current values of these items are summed into autoCleanedLength,
						// which reaches the activity only when auto-clean actually ran.
						autoItems.add(item);
						autoCleanedLength += item.current;
					}
				}
			}
			boolean autoCleaned = false;
			if(autoItems.size()>0 && autoClean)
			{
				autoCleaned = true;
				Intent i = new Intent(context, CleanAutoCacheService.class);
				// autoItems was created as an ArrayList, so this cast always succeeds.
				i.putParcelableArrayListExtra("AUTO_CONTENT", (ArrayList<? extends Parcelable>) autoItems);
				context.startService(i);
			}
			if(openCleanActivity
					&& !CacheCleanActivity.isShowing)
			{
				// Check-and-set under the lock: among concurrent broadcasts, only the first to see
				// the flag false goes on to start the activity.
				synchronized(cleanLock)
				{
					if(cleanActivityOpened)
					{
						return;
					}
					else
					{
						cleanActivityOpened = true;
					}
				}
				Intent i = new Intent(context, CacheCleanActivity.class);
				if(autoCleaned)
				{
					i.putExtra("AUTO_CLEANED_LENGTH",autoCleanedLength);
				}

				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}

	}
}
