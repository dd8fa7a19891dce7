/*
 * Brings locally stored ringtones in line with the server's list. Each server entry is matched to
 * a local RingtoneInfo by ring_android_id, and its fields are compared one by one. A sparse
 * info_new is built holding only the changed fields and written back through updateRingtoneById.
 * If the URL changed, the old local file is deleted and the path is cleared, so the ringtone must
 * be fetched again. Server entries with no local match are ignored. endRun runs after the sync or
 * after a caught exception.
 */
package com.zenvator.fmclock.service;

import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RingtoneSyncTask implements Runnable {
    final CommonHttpService service;
    private final String url;

    RingtoneSyncTask(CommonHttpService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            String url_n = this.url + "?device_type=3&protocol_version="
                    + 9;
            String data = HttpUtil.httpPostForm(url_n, "");
            if (data != null) {
                StringBuffer sb = new StringBuffer();
                // Wraps the bare array returned by the server as {"rets": ...} so that
                // parseJsonToObjectMap yields a map holding the list.
                sb.append("{").append("\"rets\":").append(data).append("}");
                data = sb.toString();
                Map<String, Object> resultMap = new HashMap<String, Object>();
                List<Map> retList = (List<Map>) new JsonParser().parseJsonToObjectMap(data,
                        resultMap).get("rets");
                RingtoneDao dao = new RingtoneDao();
                // Entries are looked up by the server's ring_android_id value, so only ringtones
                // already known locally are updated.
                Map<String, RingtoneInfo> infoMap = dao.getRingtoneMap(this.service);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < retList.size(); i++) {
                    Map m = retList.get(i);
                    RingtoneInfo info = infoMap.get((String) m.get("ring_android_id"));
                    if (info != null) {
                        // info_new stays null until the first difference is found, so an unchanged
                        // ringtone causes no database write.
                        RingtoneInfo info_new = null;
                        {
                            String grourpName = (String) m.get("share_name");
                            // equals is called on the local value, so a missing remote share_name
                            // counts as a change.
                            if (!info.shareId.equals(grourpName)) {
                                if (info_new == null)
                                    info_new = new RingtoneInfo();
                                info_new.shareId = grourpName;
                            }
                        }
                        {
                            String ringName = (String) m.get("ring_name");
                            if (!info.name.equals(ringName)) {
                                if (info_new == null)
                                    info_new = new RingtoneInfo();
                                info_new.name = ringName;
                            }
                        }
                        {
                            // A missing or non-numeric ring_type throws, which is caught by the
                            // outer handler and ends the loop for all remaining entries.
                            int ringType = Integer.parseInt((String) (m
                                    .get("ring_type")));
                            if (info.type != ringType) {
                                if (info_new == null)
                                    info_new = new RingtoneInfo();
                                info_new.type = ringType;
                            }
                        }
                        {
                            // obtain_time must match yyyy-MM-dd HH:mm:ss. The parsed millisecond
                            // value is compared exactly with the stored obtainTime.
                            long downloadTime = df.parse(
                                    (String) m.get("obtain_time")).getTime();
                            if (info.obtainTime != downloadTime) {
                                if (info_new == null)
                                    info_new = new RingtoneInfo();
                                info_new.obtainTime = downloadTime;
                            }
                        }
                        {
                            String ringPath = (String) m.get("ring_url");
                            if (!info.url.equals(ringPath)) {
                                if (info_new == null)
                                    info_new = new RingtoneInfo();
                                info_new.url = ringPath;
                                // An empty path marks the ringtone as not downloaded for the new
                                // URL. The old file is removed separately, and a failed delete is
                                // only printed.
                                info_new.path = "";
                                try {
                                    File f = new File(info.path);
                                    if (f.exists())
                                        f.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (info_new != null) {
                            // Only fields set on info_new differ from the stored row. The row is
                            // addressed by the local ringtoneId, not by the server id.
                            dao.updateRingtoneById(this.service, info_new,
                                    info.ringtoneId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.service.endRun();
    }
}
