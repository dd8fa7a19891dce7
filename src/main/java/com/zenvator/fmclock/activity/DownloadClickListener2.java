/*
 * On a click, walks the activity's items in order and starts a PLAY-type download of audio for the
 * first item whose audio URL has no downloaded file yet. It logs either that download or the fact
 * that nothing needed downloading.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.download.SimpleDownloader;

class DownloadClickListener2 implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity activity;

    DownloadClickListener2(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        boolean hasNoAudio = true;
        // Each click starts at most one download, because the loop breaks after the first missing
        // file; later missing items wait for another click.
        for (int i = 0; i < activity.items.size(); i++) {
            if (SimpleDownloader.getDownloadedFile(activity, activity.items.get(i).audioUrl) == null) {// 如果某一个音频内容未下载则下载
                DebugLog.log(null, "下载 " + activity.items.get(i).audioUrl, getClass());
                SimpleDownloader.getInstance().download(activity, activity.items.get(i).audioUrl, "audio/*", true, activity, true, false,
                        SimpleDownloader.DownloadType.PLAY);
                hasNoAudio = false;
                break;
            }
        }

        // hasNoAudio stays true only when every item already has a file, which includes an empty
        // items list.
        if (hasNoAudio) {
            DebugLog.log(null, "没有遍历到需要下载的文件", getClass());
        }
    }
}
