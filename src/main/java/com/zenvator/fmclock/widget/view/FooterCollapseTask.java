/*
 * Runnable that asks owner.pullHandler to shrink the footer by one pixel by sending it message 2.
 */
package com.zenvator.fmclock.widget.view;

class FooterCollapseTask implements Runnable{ 
	
	final ListViewForWakeAlarmsAndCanPullBack owner;
	
	FooterCollapseTask(ListViewForWakeAlarmsAndCanPullBack owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.pullHandler.sendEmptyMessage(2);		
	}

}
