/*
 * Handles, on the main thread, the replies that worker threads leave in BedFriendGroupActivity
 * fields. Message 0 reads pendingKey after the user leaves the group, deletes the group's local
 * row and returns to the buddy list. Message 1 reads groupName after the block-messages request
 * and toggles a per-group preference. Message 2 reads pendingKey after a member removal, stores
 * the new member list and drops that member from the grid.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GroupHandler extends Handler {

	final BedFriendGroupActivity activity;
	
	GroupHandler(BedFriendGroupActivity activity) {
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				// loadingDialog must be non-null here; QuitGroupClickListener creates and shows it
				// before the request starts.
				activity.loadingDialog.dismiss();
				// A reply that is not valid JSON or has no status goes to the catch, which only
				// prints the trace and shows no toast.
				JSONObject resultObj = new JSONObject(activity.pendingKey);
				String resultStr = resultObj.getString("status");
				if (resultStr.equals("success")) {
					Toast.makeText(activity, "退出群成功！", Toast.LENGTH_LONG) .show();	
					BuddyDao buddyDao=new BuddyDao();
					buddyDao.deleteById(activity, activity.groupBuddy.id);
					// On success the local group row is deleted first, then the buddy list opens
					// and this screen finishes.
					Intent intent=new Intent(activity,BedFriendBuddyListActivity2.class);
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					Toast.makeText(activity, "退出群失败！", Toast.LENGTH_LONG) .show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1: 
			try {	
				activity.loadingDialog.dismiss();
				JSONObject resultObj = new JSONObject(activity.groupName);
				String resultStr = resultObj.getString("status");
				if (resultStr.equals("success")) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor editor = sp.edit();
					// The key is the prefix plus the group id, read with default true, and the
					// stored value is inverted on each successful reply. Example: an unset key
					// reads true, so false is saved and the switch shows on.
					editor.putBoolean("GROUP_FRONT_SERVICE" +  activity.groupId, 
									!sp.getBoolean("GROUP_FRONT_SERVICE" +  activity.groupId, true)) ;
					editor.commit();
					// The value is read back after commit: true means messages are not blocked, so
					// the switch image is off.
					if (sp.getBoolean("GROUP_FRONT_SERVICE" +  activity.groupId, true)) {
						activity.frontServiceSwitch.setBackgroundResource(R.drawable.settings_switch_off);
						Toast.makeText(activity, "取消屏蔽消息成功", Toast.LENGTH_LONG).show();
					} else {
						activity.frontServiceSwitch.setBackgroundResource(R.drawable.settings_switch_on);
						Toast.makeText(activity, "屏蔽消息成功", Toast.LENGTH_LONG).show();
					}
				} else {					
					// On failure the server's errmsg is shown and the preference stays unchanged.
					Toast.makeText(activity, resultObj.getString("errmsg"), Toast.LENGTH_LONG) .show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			break;
			case 2:
				// Nothing in this case runs when pendingKey is null.
				if(activity.pendingKey!=null){
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					JsonParser jp=new JsonParser();
					HashMap<String,Object> hm=new HashMap<String, Object>();
					Map<String, Object> returnMap =jp.parseJsonToObjectMap(activity.pendingKey, hm);
					if ((returnMap.get("status")).equals("success")) {//成功移除移除群成员
						activity.loadingDialog.dismiss();	
						Buddy buddy=new Buddy();
						// gid must be a numeric string, or parseInt throws; the same holds for
						// userId below.
						buddy.fmNumber=Integer.parseInt((String)returnMap.get("gid"));
						buddy.flag =3;
						buddy.avatar=(String)returnMap.get("logo");
						buddy.minAvatar=(String)returnMap.get("minlogo");
						buddy.nickName=(String)returnMap.get("creator");
						buddy.remark=(String)returnMap.get("gname");
						buddy.owner=Integer.parseInt(activity.userId);
						buddy.members = returnMap.get("members").toString();
						try {
							// createtime must match yyyy-MM-dd HH:mm:ss; otherwise time is not set
							// and the trace is printed.
							buddy.time=sdf.parse((String)returnMap.get("createtime")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						List<Buddy> list=new ArrayList<Buddy>();
						BuddyDao bd=new BuddyDao();
						// The first pending local row for this group gets the new members string;
						// at least one such row must exist, or get(0) throws.
						list=bd.listPendingByFmNumber(activity, buddy.fmNumber);
						ContentValues  cv=new ContentValues ();
						cv.put(Buddy.Columns.columnMembers, buddy.members);
						bd.updateById(activity, list.get(0).id, cv);
						
						// unusedCount holds the position stored by QuitGangThread. The regex
						// removes that member's number and its comma when it follows the leading
						// "null" or a comma, and keeps that prefix through $1. Example:
						// "null12,34," minus 34 gives "null12,"; minus 12 gives "null34,".
						activity.memberIds = activity.memberIds.replaceAll("(^null|,)" + activity.displayedBuddies.get(activity.unusedCount).fmNumber+ ",", "$1");
						// The removal must come after the regex, because the regex reads the entry
						// at that position.
						activity.displayedBuddies.remove(activity.unusedCount);
						activity.adapter.notifyDataSetChanged();
						Toast.makeText(activity, "移除群成员成功！", Toast.LENGTH_LONG) .show();
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}else{
						activity.loadingDialog.dismiss();
						Toast.makeText(activity, "移除群成员失败！", Toast.LENGTH_LONG) .show();
					}
				}
				break;
		}
	}
}
