/*
 * Starts a new DownloadTask on the More activity each time the row's button is tapped. It passes
 * the content id as a String first and the content name second.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.view.View;

import com.zenvator.fmclock.content.ContentInfo;

class MoreDownloadClickListener implements View.OnClickListener {

    final PlayContentChildMoreActivity.ChildItemAdapter owner;
    private final ContentInfo content;

    MoreDownloadClickListener(final PlayContentChildMoreActivity.ChildItemAdapter paramChildItemAdapter, final ContentInfo paramContentInfo) {

        this.owner = paramChildItemAdapter;
        this.content = paramContentInfo;
    }

    public void onClick(final View paramView) {

        this.owner.activity.new DownloadTask().execute(new String[]{content.id + "", content.name});
    }
}
