/*
 * Runs StartupInitializer with the application context, prints any Exception it throws, and then
 * calls endRun on the owning service whether or not initialization succeeded.
 */
package com.zenvator.fmclock.service;

import com.zenvator.fmclock.common_data_process.update.StartupInitializer;

class CommonDataTask implements Runnable{
	final CommonHttpService service;
	CommonDataTask(CommonHttpService service){
		this.service = service;
	}
	@Override
	public void run() {
		try {
			new StartupInitializer().run(service.getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
		service.endRun();
	}
	
}
