/*
 * A step of the alarm-sharing flow hosted by BedFriendShareAlarmFlowActiviy, shown on the record
 * layout with the voice-share button hidden. The share button turns the prepared alarm fields and
 * the user's identity into a query-string link and passes it, with invitation texts, to the host's
 * shareAlarm. The edit button reports result code 0 to the host through onFragmentResult.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ShareAlarm2OverAfterWxFragment extends Fragment implements View.OnClickListener{
	
	private View rootView;
	private View voiceShareView;
	private View shareEndView;
	private View editEndView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.share_alarm_to_record_fragment_layout, container, false);
		voiceShareView = rootView.findViewById(R.id.select_vioce_shard_vioce_tv);
		// Hidden because only the share and edit buttons get click listeners here.
		voiceShareView.setVisibility(View.GONE);
		shareEndView = rootView.findViewById(R.id.select_vioce_shard_end_tv);
		editEndView = rootView.findViewById(R.id.select_vioce_edit_end_tv);
		
		shareEndView.setOnClickListener(this);
		editEndView.setOnClickListener(this);
		return rootView;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == shareEndView.getId()) {
			String notice_netpara = getArguments().getString("ShareAlarm2OverAfterWxFragment.ALARM_STRING_4_SHARE");//取编辑好字段
			StringBuilder sb=new StringBuilder();
			String nickName = null;
			String userName = null;
			Map<String, String> info = UserInfoUtil.loadUserInfo(getActivity());
			// The escaped nickname goes into the link and the raw one into the invitation title;
			// without a nickname, both use the user id.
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
			sb.append(info.get("USERID")==null ? "0" : info.get("USERID"));  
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
				// The Base64 of the nickname's default-charset bytes is URL-encoded so that '+',
				// '/', '=' and the line break that Base64.DEFAULT appends become percent escapes
				// inside one query value; the catch appends the raw Base64 instead.
				encodestr= URLEncoder.encode(new String(Base64.encode(nickName.getBytes(), Base64.DEFAULT)),"utf-8");
				sb.append(encodestr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sb.append(new String(Base64.encode(nickName.getBytes(), Base64.DEFAULT)));
			}  
            sb.append("\"}");  
			
            // After the share event is logged, the replace chain flattens the pseudo-JSON:
            // URL?notice_para={"send_userid":"12","openid":"X","k":"v","nick_name":"N"} becomes
            // URL?send_userid=12&openid=X&k=v&nick_name=N, provided the stored fields use the same
            // "key":"value" form.
            MobclickAgent.onEvent(getActivity(), ActionNames.alarmShareToWX);

			((BedFriendShareAlarmFlowActiviy)getActivity()).shareAlarm(sb.toString().replace("\":\"", "=").replace("\",\"", "&").replace("notice_para={\"", "").replace("\"}", ""), 
					"接收到这个闹钟您就可以每天与ta同一时间起床了。", "吼吼，"+(userName == null ? "我" : userName)+"想邀你一起起床啦！", R.drawable.share_logo_fmclock);
	        
		} else if(v.getId() == editEndView.getId()) {
    		Integer resultCode = 0;
        	((BedFriendShareAlarmFlowActiviy)getActivity()).onFragmentResult(ShareAlarm2OverAfterWxFragment.this, resultCode);
		}
		
	}

}
