/*
 * Downloads the current user's friend and group lists from the server and turns them into Buddy
 * objects. A client binds, gets this instance through LocalBinder and calls fetchBuddyList. That
 * method runs the HTTP request on a new thread and hands the finished list to resultHandler as a
 * message object, which delivers it on the handler's thread. setListener stores a
 * BuddyListListener alongside. Any failure, including a non-success status or malformed data, ends
 * silently with no message sent.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBuddyInfoService extends Service {

	public class LocalBinder extends Binder{
		public CheckBuddyInfoService getService(){
			return CheckBuddyInfoService.this;
		}
	}
	//标记
	private boolean loading = false;
	/**
	 * Returned from every bind so that callers in the same process can reach the service object
	 * directly.
	 */
	private Binder binder = new LocalBinder();
	private Handler resultHandler = new CheckBuddyInfoHandler(this);
	/**
	 * Null until setListener is called.
	 */
	BuddyListListener listener;
	public CheckBuddyInfoService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void fetchBuddyList(){
		new BuddyFetchThread().start();
	}
	
	private class BuddyFetchThread extends Thread{

		@Override
		public void run() {
			try{
				ArrayList<Buddy> list = new ArrayList<Buddy>();
				StringBuilder postStr = new StringBuilder();
				// The user id defaults to "0" when none is saved, and it is also stored as each
				// buddy's owner.
				String userId = CheckBuddyInfoService.this.getSharedPreferences(AppConfig.configFileName, MODE_PRIVATE).getString("USERID", "0");
				// Builds the request body
				// {"interfaceName":"GetCallGangList","parameter":{"fmnumber":"<user id>"}} by
				// string concatenation, inserting the id as is.
				postStr.append("{\"interfaceName\":\"GetCallGangList\",");
				postStr.append("\"parameter\":{\"fmnumber\":\"");
				postStr.append(userId);
				postStr.append("\"}}");
				String responseText = HttpUtil.httpPostForm(ServerUrls.apiUrl, postStr.toString());
				
				DebugLog.log(null, "好友列表返回的数据："+responseText, BedFriendBuddyListActivity.class);
				
				if(responseText!=null){
					// The top-level status must equal "success"; a missing status throws and is
					// swallowed by the outer catch.
					Map<String,Object> root = new JsonParser().parseJsonToObjectMap(responseText,new HashMap<String,Object>());
					if(root.get("status").equals("success")){									
						JSONObject js = null;
						String list_ = null;
						try {
							DebugLog.log(null, "fanhui :"+ responseText.toString(),this.getClass());
							// The list field is read as a string and parsed again into a map that
							// holds the friendlist and ganglist arrays.
							js = new JSONObject(responseText);
							list_ = js.getString("list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Map<String, Object> mapfromjson = new HashMap<String, Object>();
						JsonParser json = new JsonParser();
						mapfromjson = json.parseJsonToObjectMap(list_,mapfromjson);
						@SuppressWarnings("unchecked")
						List<Map<String,Object>> fangmaoList = (List<Map<String, Object>>) mapfromjson.get("friendlist");
						@SuppressWarnings("unchecked")
						List<Map<String,Object>> groupList = (List<Map<String, Object>>) mapfromjson.get("ganglist");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						//将服务端返回的好友和群组数据转为Buddy列表
						for(int i = 0;i < fangmaoList.size();i++){
							// Numeric fields arrive as strings and are parsed; a non-numeric value
							// throws and aborts the whole fetch.
							Map<String, Object> fangmaoTmp = fangmaoList.get(i);
							Buddy buddy = new Buddy();
							//房猫
							buddy.fmNumber = Integer.parseInt((String) fangmaoTmp.get("fmnumber"));
							// The stored type is derived from the server's flag combined with its
							// acceptmessage value.
							buddy.flag = BedFriendBuddyListActivity.resolveBuddyType(Integer.parseInt((String) fangmaoTmp.get("flag")),Integer.parseInt((String) fangmaoTmp.get("acceptmessage")));
							buddy.avatar = (String) fangmaoTmp.get("logo");
							buddy.minAvatar = (String) fangmaoTmp.get("min_logo");
							buddy.nickName = (String) fangmaoTmp.get("nickname");
							buddy.remark = (String) fangmaoTmp.get("remark");
							buddy.owner = Integer.parseInt(userId);
							buddy.members = "";
							// An unparsable time leaves the buddy's time at its default but keeps
							// the entry.
							try {
								buddy.time = sdf.parse((String) fangmaoTmp.get("time")).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							list.add(buddy);
						}
						
						// Groups reuse Buddy with gid as the number, a fixed flag of 3, the group
						// logo for both avatar fields, the creator as nickname and the group name
						// as remark.
						for(int i = 0;i < groupList.size();i++){
							Map<String, Object> groupMap = groupList.get(i);
							Buddy buddy = new Buddy();
							buddy.fmNumber = Integer.parseInt((String) groupMap.get("gid"));
							buddy.flag = 3;
							buddy.avatar = (String) groupMap.get("logo");
							buddy.minAvatar = (String) groupMap.get("logo");
							buddy.nickName = (String) groupMap.get("creator");
							buddy.remark = (String) groupMap.get("gname");
							buddy.owner = Integer.parseInt(userId);
							// members holds the string form of whatever the parser returned for
							// that field.
							buddy.members = groupMap.get("members").toString();
							try {
								buddy.time = sdf.parse((String) groupMap.get("createtime")).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							list.add(buddy);
						}
						
						// The list is handed over only when both arrays were converted in full.
						Message msg = resultHandler.obtainMessage();
						msg.obj = list;
						msg.sendToTarget();
					}
				}
			}catch(Exception e){
			}
		}	
	}
	
	
	/**
	 * Callback type for receiving the converted list.
	 */
	public interface BuddyListListener{
		public abstract void onBuddyListReceived(ArrayList<Buddy> buddies);
	}
	
	public void setListener(BuddyListListener l){
		listener = l;
	}
}
