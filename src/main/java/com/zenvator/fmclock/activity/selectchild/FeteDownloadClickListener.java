package com.zenvator.fmclock.activity.selectchild;

import android.view.View;

import com.zenvator.fmclock.content.ContentInfo;

class FeteDownloadClickListener implements View.OnClickListener {

    final PlayContentChildFeteActivity.ContentAdapter owner;
    private final ContentInfo content;

    FeteDownloadClickListener(final PlayContentChildFeteActivity.ContentAdapter owner, final ContentInfo content) {

        this.owner = owner;
        this.content = content;
    }

    public void onClick(final View view) {

        // A new PlayUrlTask, which looks up the address to share, is built on each click; the
        // numeric id goes in as a String and the subject is the second argument.
        this.owner.activity.new PlayUrlTask().execute(new String[]{content.id + "", content.subject});
    }
}
