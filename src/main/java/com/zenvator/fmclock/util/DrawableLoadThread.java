/*
 * Fetches a drawable for the url through ImageLoader.downloadDrawable on this thread, stores it in
 * the owner's cache, then posts it as message.obj with what 0 to the given handler.
 */
package com.zenvator.fmclock.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class DrawableLoadThread extends Thread {
    
	private final Handler handler;
	private final String url;
	final ImageLoader owner;

    DrawableLoadThread(ImageLoader owner, String url, Handler handler) {
        super();
        
        this.owner = owner;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        Drawable drawable = ImageLoader.downloadDrawable(url);
        // Caching before sending means whoever receives the message can already find the url in
        // the cache.
        owner.cache.put(url, drawable);
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
    }
    
}
