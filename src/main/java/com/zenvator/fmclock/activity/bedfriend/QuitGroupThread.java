/*
 * Closes the confirm dialog and sends a QuitGang request for the current user and the static group
 * id, keeping the raw reply in pendingKey.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;

class QuitGroupThread extends Thread {

	final QuitGroupClickListener listener;
	
	QuitGroupThread(QuitGroupClickListener listener, DialogInterface dialog) {
		this.listener=listener;
		this.dialog=dialog;
	}
	
	private final DialogInterface dialog;
	
	@Override
	public void run() {
		dialog.dismiss();		
		listener.activity.pendingKey = HttpUtil.httpPostForm(ServerUrls.apiUrl, "{\"interfaceName\":\"QuitGang\",\"parameter\":{\"fmnumber\":\""+listener.activity.userId+"\",\"gid\":\""+BedFriendGroupActivity.groupId+"\"}}");				
		// Message 0 makes GroupHandler check the reply, delete the local group row and leave the
		// screen.
		listener.activity.handler.sendEmptyMessage(0);
	}

}
