/*
 * Hands the Drawable carried in message.obj, together with the position captured at construction,
 * to the callback on the thread whose Looper the handler was created on.
 */
package com.zenvator.fmclock.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class DrawableCallbackHandler extends Handler {
	
	private final ImageLoader.ImageCallback callback;
	private final int position;
	final ImageLoader owner;

    DrawableCallbackHandler(ImageLoader owner, ImageLoader.ImageCallback callback, int position) {
        super();
        
        this.owner = owner;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void handleMessage(Message message) {
        callback.onImageLoaded((Drawable) message.obj, position);
    }
    
}
