/*
 * Sends an AcceptGangInfo request on a background thread, with the given operate type, the user's
 * number and the static group id, and keeps the raw reply in activity.groupName.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;

class AcceptGangThread extends Thread {

	final BedFriendGroupActivity activity;
	
	AcceptGangThread(BedFriendGroupActivity activity, String operateType) {
		this.activity=activity;
		this.operateType=operateType;
	}
	
	private final String operateType;
	
	@Override
	public void run() {
		activity.groupName = HttpUtil.httpPostForm(ServerUrls.apiUrl,"{\"interfaceName\":\"AcceptGangInfo\",\"parameter\":{\"operatetype\":\""+ operateType+ "\",\"fmnumber\":\""+activity.userId+"\",\"gid\":\""+BedFriendGroupActivity.groupId+"\"}}");				
		// Message 1 makes GroupHandler parse groupName and flip the stored message-blocking flag.
		activity.handler.sendEmptyMessage(1);
	}
}
