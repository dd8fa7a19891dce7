/*
 * Callback for ImageLoader that puts a loaded drawable into the member grid's ImageView tagged
 * with the same key. It does nothing when the drawable is null or no view with that tag is
 * currently in the grid.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zenvator.fmclock.util.ImageLoader;

class ImageLoadCallback implements ImageLoader.ImageCallback{

	final BedFriendGroupActivity.GroupGridAdapter owner;
	
	ImageLoadCallback(BedFriendGroupActivity.GroupGridAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onImageLoaded(Drawable bitmap, int key) {
		if (bitmap != null) {
			ImageView iv = (ImageView) owner.activity.memberGrid.findViewWithTag(key);
			if (iv != null) {
				iv.setImageDrawable(bitmap);
			}
		}
		
	}
}
