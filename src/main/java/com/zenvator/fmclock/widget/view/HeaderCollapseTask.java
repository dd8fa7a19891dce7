/*
 * Runnable that asks owner.pullHandler to shrink the header by one pixel by sending it message 1.
 */
package com.zenvator.fmclock.widget.view;

class HeaderCollapseTask implements Runnable{
	
	final ListViewForWakeAlarmsAndCanPullBack owner;
	HeaderCollapseTask(ListViewForWakeAlarmsAndCanPullBack owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.pullHandler.sendEmptyMessage(1);
	}

};
