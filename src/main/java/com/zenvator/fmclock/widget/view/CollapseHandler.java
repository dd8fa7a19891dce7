/*
 * Shrinks the owner's headerView (message 1) or footerView (message 2) by one pixel of layout
 * height per message and redraws it; HeaderCollapseTask and FooterCollapseTask post these messages
 * to owner.pullHandler. Once the height reaches zero, the handler calls shutdownNow on
 * owner.scheduler.
 */
package com.zenvator.fmclock.widget.view;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

class CollapseHandler extends Handler {			
	
	final ListViewForWakeAlarmsAndCanPullBack owner;

	CollapseHandler(ListViewForWakeAlarmsAndCanPullBack owner){
		this.owner = owner;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			AbsListView.LayoutParams params_header = (AbsListView.LayoutParams) owner.headerView
					.getLayoutParams();
			// Messages still queued after the shutdown leave the height at 0.
			if (params_header.height > 0) {
				params_header.height--;
			}
			
			
			owner.headerView.setLayoutParams(params_header);
			owner.headerView.invalidate();
			// This check runs after the decrement, so the message that takes the height from 1 to
			// 0 is the one that stops the scheduler.
			if (params_header.height <= 0) {
				owner.scheduler.shutdownNow();
			}
			break;
			
		case 2:
			
			AbsListView.LayoutParams params_footer = (AbsListView.LayoutParams) owner.footerView
					.getLayoutParams();
			// Messages still queued after the shutdown leave the height at 0.
			if (params_footer.height > 0) {
				params_footer.height--;
			}
			
			owner.footerView.setLayoutParams(params_footer);
			owner.footerView.invalidate();
			if (params_footer.height <= 0) {
				owner.scheduler.shutdownNow();
			}
			
			break;
		default:
			break;
		}
	}
	
}
