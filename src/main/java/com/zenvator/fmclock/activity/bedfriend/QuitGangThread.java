/*
 * Asks the server, off the UI thread, to remove the member at the given grid position from the
 * static group, then sends message 2 to GroupHandler.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;

class QuitGangThread extends Thread {

	final GroupItemClickListener listener;
	
	QuitGangThread(GroupItemClickListener listener, int position) {
		this.listener=listener;
		this.position=position;
	}
	
	private final int position;
	
	@Override
	public void run() {		
		listener.activity.pendingKey = HttpUtil.httpPostForm(ServerUrls.apiUrl, "{\"interfaceName\":\"QuitGang\",\"parameter\":{\"fmnumber\":\""+ listener.activity.displayedBuddies.get(position).fmNumber+"\",\"gid\":\""+BedFriendGroupActivity.groupId+"\"}}");	
		// Setting unusedCount before the message lets the handler find the removed entry.
		listener.activity.unusedCount=position;
		listener.activity.handler.sendEmptyMessage(2);
	}
}
