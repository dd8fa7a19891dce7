/*
 * A step of the alarm-sharing flow hosted by BedFriendShareAlarmFlowActiviy that offers three
 * actions on the record layout. Voice share sends the buddies selected in the arguments to
 * BedFriendRecordActivity for recording. Share builds the same query-string invitation link as
 * ShareAlarm2OverAfterWxFragment and passes it to the host's shareAlarm. Edit reports result code
 * 0 through the host's onFragmentResult. Both the buddy list and the prepared alarm fields must be
 * in the arguments under the keys read in onClick.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.bedfriend.BedFriendRecordActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class ShareAlarm2RecordFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private View voiceShareView;
	private View shareEndView;
	private View editEndView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.share_alarm_to_record_fragment_layout, container, false);
		voiceShareView = rootView.findViewById(R.id.select_vioce_shard_vioce_tv);
		shareEndView = rootView.findViewById(R.id.select_vioce_shard_end_tv);
		editEndView = rootView.findViewById(R.id.select_vioce_edit_end_tv);
		
		voiceShareView.setOnClickListener(this);
		shareEndView.setOnClickListener(this);
		editEndView.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == voiceShareView.getId()) {
    		// With no network, only a toast is shown and nothing else happens.
    		if (NetworkType.getNetworkType(getActivity()) == NetworkType.NETWORK_NONE) {
                Toast.makeText(getActivity(), R.string.net_conn_fail,Toast.LENGTH_SHORT).show();
            } else {//表示有网络链接
                // Here the sender id comes from the app's shared preferences, while the share
                // branch takes it from UserInfoUtil.loadUserInfo.
                SharedPreferences sp = getActivity().getSharedPreferences(AppConfig.configFileName, 0);
                String userid = sp.getString("USERID", "");
                Intent mIntent = new Intent(getActivity(), BedFriendRecordActivity.class);
                mIntent.putExtra(BedFriendRecordActivity.optTypeKey, 4);
                S_VoiceMessage voicemessage = new S_VoiceMessage();
                ArrayList<String> users = new ArrayList<String>();
                ArrayList<String> groups = new ArrayList<String>();
                ArrayList<Buddy> targetsList = getArguments().getParcelableArrayList("ShareAlarmSend2CallFriendFragment.BUDDY_LIST");
                DebugLog.log(null, "已选择了 " + targetsList.size() + " 个好友", getClass());

                // An empty selection shows a prompt instead of starting the recording.
                if (targetsList.size() > 0) {
                    for (int i = 0; i < targetsList.size(); i++) {
                        // Entries with flag 3 are groups and all others are users, both keyed by
                        // fmNumber; e.g. flags [1, 3, 2] with numbers [101, 900, 102] give users
                        // ["101", "102"] and groups ["900"].
                        if (targetsList.get(i).flag != 3) {
                            users.add(String.valueOf(targetsList.get(i).fmNumber));
                        } else {
                            groups.add(String.valueOf(targetsList.get(i).fmNumber));
                        }
                    }
                    String[] players = users.toArray(new String[users.size()]);
                    String[] groupIds = groups.toArray(new String[groups.size()]);
                    mIntent.putExtra(BedFriendRecordActivity.optTypeUsers, players);
                    mIntent.putExtra(BedFriendRecordActivity.optTypeGroups, groupIds);
                    // The message targets the first user if there is any, otherwise the first
                    // group; in the example above, toFmId is 101.
                    if(users.size() != 0){
                        voicemessage.toFmId = Integer.valueOf(users.get(0));//目标用户id
                    }else{
                        voicemessage.toFmId = Integer.valueOf(groups.get(0));//目标组id
                    }
                    voicemessage.sender = Integer.parseInt(userid);//创建用户id
                    mIntent.putExtra(S_VoiceMessage.tableName, voicemessage);
                    // Request code 536 identifies the recording result when it is delivered back
                    // to this fragment.
                    startActivityForResult(mIntent, 536);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.shard_ring_select_peple_text),Toast.LENGTH_LONG).show();
                }
			}
		}
		 else if(v.getId() == shareEndView.getId()) {
				// Reads the prepared alarm fields under a different key from the one
				// ShareAlarm2OverAfterWxFragment uses.
				String notice_netpara = getArguments().getString("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX");//取编辑好字段
				StringBuilder sb=new StringBuilder();
				String nickName = null;
				String userName = null;
				Map<String, String> info = UserInfoUtil.loadUserInfo(getActivity());
				// The escaped nickname goes into the link and the raw one into the invitation
				// title; without a nickname, both use the user id.
				if (info.get("NICKNAME") != null) {
					nickName = AlarmSettingsFragment.escapeUnicode(info.get("NICKNAME"));
					userName = info.get("NICKNAME");
				} else {
					nickName = info.get("USERID");
					userName = info.get("USERID");
				}
				sb.append(ServerUrls.remoteAlarmUrl);
				sb.append("?");
				sb.append("notice_para=");
				sb.append("{\"send_userid\":\"");
		    	// A missing user id is sent as "0".
		    	sb.append(info.get("USERID") == null ? "0" : info.get("USERID"));  
		    	sb.append("\",\"openid\":\"" + AppConfig.openId);
	    		sb.append("\",");  
	            sb.append(notice_netpara);
	            sb.append(",");  
	            sb.append("\"nick_name\":\"");  
	            if (nickName == null) {
	            	nickName = "好友";
	            }
	            String encodestr=null;
	    		try {
					// The Base64 of the nickname's default-charset bytes is URL-encoded so that
					// '+', '/', '=' and the trailing line break from Base64.DEFAULT become percent
					// escapes in one query value; the catch appends the raw Base64 instead.
					encodestr= URLEncoder.encode(new String(Base64.encode(nickName.getBytes(), Base64.DEFAULT)),"utf-8");
					sb.append(encodestr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sb.append(new String(Base64.encode(nickName.getBytes(), Base64.DEFAULT)));
				}  
	    		

	            sb.append("\"}");  
				
	            // After logging, the replace chain flattens the pseudo-JSON:
	            // URL?notice_para={"send_userid":"12","openid":"X","k":"v","nick_name":"N"}
	            // becomes URL?send_userid=12&openid=X&k=v&nick_name=N, provided the stored fields
	            // use the same "key":"value" form.
	            MobclickAgent.onEvent(getActivity(), ActionNames.alarmShareToWX);

				((BedFriendShareAlarmFlowActiviy)getActivity()).shareAlarm(sb.toString().replace("\":\"", "=").replace("\",\"", "&").replace("notice_para={\"", "").replace("\"}", ""), 
						"接收到这个闹钟您就可以每天与ta同一时间起床了。", "吼吼，"+(userName == null ? "我" : userName)+"想邀你一起起床啦！", R.drawable.share_logo_fmclock);
		        
			} 
        else if(v.getId() == editEndView.getId()) {
    		    // Result code 0 goes to the host, which must be a BedFriendShareAlarmFlowActiviy
    		    // or the cast throws.
    		    Integer resultCode = 0;
	        	((BedFriendShareAlarmFlowActiviy)getActivity()).onFragmentResult(ShareAlarm2RecordFragment.this, resultCode);
		}
	}


}
