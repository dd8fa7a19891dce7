/*
 * Uploads per-day tag counts for play records created before today and deletes those records once
 * the server reports success. Records are grouped by their creation date, each record's
 * comma-separated tags are counted per day, and the result is hand-built into a SyncTagRecord JSON
 * request posted to the API URL. If the upload fails or throws, the records stay in the database
 * and are sent again on the next run. endRun is called afterwards either way.
 */
package com.zenvator.fmclock.service;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecord;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecordDao;
import com.zenvator.fmclock.db.play_content_record.PlayDayCount;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PlayRecordSyncTask implements Runnable {
    final CommonHttpService service;

    PlayRecordSyncTask(CommonHttpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            PlayContentRecordDao dao = new PlayContentRecordDao();
            List<PlayContentRecord> records = dao
                    .queryBeforeToday(this.service);
            if (records != null && records.size() != 0) {
                // Keys are yyyy-MM-dd strings built from createTime, so every record from the same
                // calendar day shares one list.
                Map<String, List<PlayContentRecord>> dateMap = new HashMap<String, List<PlayContentRecord>>(
                        records.size());
                for (int i = 0; i < records.size(); i++) {
                    PlayContentRecord item = records.get(i);
                    String date = sdf.format(new Date(item.createTime));
                    if (dateMap.get(date) == null) {
                        List<PlayContentRecord> list = new ArrayList<PlayContentRecord>();
                        list.add(item);
                        dateMap.put(date, list);
                    } else {
                        List<PlayContentRecord> l = dateMap.get(date);
                        l.add(item);
                    }
                }
                Iterator<String> it = dateMap.keySet().iterator();
                List<PlayDayCount> dayCounts = new ArrayList<PlayDayCount>(
                        dateMap.size());
                while (it.hasNext()) {
                    String date = it.next();
                    List<PlayContentRecord> list = dateMap.get(date);
                    PlayDayCount dayCount = new PlayDayCount();
                    dayCount.date = date;
                    for (int i = 0; i < list.size(); i++) {
                        PlayContentRecord record = list.get(i);
                        // Each tag is counted once per occurrence. For example, two records on one
                        // day tagged "a,b" and "a" give a=2 and b=1 for that day.
                        String[] tags = record.tag.split(",");
                        for (int j = 0; j < tags.length; j++) {
                            if (dayCount.counts.get(tags[j]) == null)
                                dayCount.counts.put(tags[j], 1);
                            else {
                                dayCount.counts.put(tags[j],
                                        dayCount.counts.get(tags[j]) + 1);
                            }
                        }
                    }
                    dayCounts.add(dayCount);
                }
                // A missing USERID is sent as an empty fmnumber rather than failing the upload.
                Map userInfo = UserInfoUtil
                        .loadUserInfo(this.service);
                String fmNumber = (String) userInfo.get("USERID");
                if (fmNumber == null)
                    fmNumber = "";
                StringBuffer paramBuffer = new StringBuffer();
                // The body has the shape
                // {"interfaceName":"SyncTagRecord","parameter":{"fmnumber":..,"device_type":"3","openid":..,"recordList":[{"date":..,"tags":[{"cnt":"2","tag":"a"}]}]}},
                // with counts written as strings.
                paramBuffer
                        .append("{")
                        .append("\"interfaceName\":\"SyncTagRecord\",")
                        .append("\"parameter\":{")
                        .append("\"fmnumber\":\"")
                        .append(fmNumber)
                        .append("\",");
                paramBuffer.append("\"device_type\":\"3\",");
                paramBuffer.append("\"openid\":\"").append(AppConfig.openId)
                        .append("\",");
                paramBuffer.append("\"recordList\":[");
                // Days come out in HashMap key order, which is not sorted by date.
                for (int i = 0; i < dayCounts.size(); i++) {
                    PlayDayCount dc = dayCounts.get(i);
                    paramBuffer.append("{").append("\"date\":\"")
                            .append(dc.date).append("\",");
                    paramBuffer.append("\"tags\":[");
                    Iterator<String> itr = dc.counts.keySet().iterator();
                    while (itr.hasNext()) {
                        String tag = itr.next();
                        paramBuffer.append("{");
                        paramBuffer.append("\"cnt\":\"")
                                .append(dc.counts.get(tag)).append("\",");
                        paramBuffer.append("\"tag\":\"").append(tag)
                                .append("\"");
                        paramBuffer.append("},");
                    }
                    // drop the trailing comma after the last tag
                    paramBuffer.setLength(paramBuffer.length() - 1);
                    paramBuffer.append("]");
                    paramBuffer.append("}");
                    // Commas go only between day objects, so the last day gets no trailing comma.
                    if (i != dayCounts.size() - 1) {
                        paramBuffer.append(",");
                    }
                }
                paramBuffer.append("]");
                paramBuffer.append("}");
                paramBuffer.append("}");
                DebugLog.log(null,
                        "SyncTagRecord: " + paramBuffer.toString(),
                        this.getClass());
                String rest = HttpUtil.httpPostForm(
                        ServerUrls.apiUrl, paramBuffer.toString());

                // Success is judged only by the word "success" appearing in the reply. The records
                // list deleted here is the same one that was counted, so records added during the
                // upload are kept for the next run.
                if (rest != null && rest.contains("success")) {
                    DebugLog.log(null, "提交播放记录成功~ " + rest, this.getClass());
                    for (int i = 0; i < records.size(); i++) {
                        DebugLog.log(null,
                                "删除播放记录~ " + records.get(i).recordId,
                                this.getClass());
                        dao.deleteRecord(this.service, records.get(i).recordId);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.service.endRun();
    }
}
