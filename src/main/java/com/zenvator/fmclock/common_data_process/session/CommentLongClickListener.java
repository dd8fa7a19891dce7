/*
 * Forwards a long press to the adapter's delete dialog with the row's sync id and content tags,
 * returning false so the event stays unconsumed.
 */
package com.zenvator.fmclock.common_data_process.session;

import android.view.View;

import com.zenvator.fmclock.R;

class CommentLongClickListener implements View.OnLongClickListener {
	final CommentAdapter adapter;
	CommentLongClickListener(CommentAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View v) {
		adapter.showDeleteDialog(v.getTag(R.id.position_tag).toString(), v.getTag(R.id.content_tag).toString());
		return false;
	}

}
