/*
 * Confirm-button handler for leaving the group: shows the shared loading dialog, creating it on
 * first use, then starts QuitGroupThread with the dialog so the worker can close it.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.widget.LoadingDialog;

class QuitGroupClickListener implements DialogInterface.OnClickListener {

	final BedFriendGroupActivity activity;
	
	QuitGroupClickListener(BedFriendGroupActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(activity.loadingDialog==null)
			activity.loadingDialog=new LoadingDialog(activity, activity.getString(R.string.loading_wait_please));
		activity.loadingDialog.show();	
		new QuitGroupThread(QuitGroupClickListener.this, dialog).start();
	}
}
