/*
 * Handles a tap on a row of the More list. It sets the static isCurrentItem flag and lets the
 * adapter select the row. It then has the Fete activity load that content id and the Student and
 * Loc activities reload. Those three are reached through static instance fields, so each must
 * exist when the row is tapped.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.view.View;

import com.zenvator.fmclock.activity.selectchild.PlayContentChildFeteActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildMoreActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.content.ContentInfo;

class MoreItemClickListener implements View.OnClickListener {

    final PlayContentChildMoreActivity.ChildItemAdapter owner;
    private final int position;
    private final ContentInfo content;

    MoreItemClickListener(final PlayContentChildMoreActivity.ChildItemAdapter paramChildItemAdapter, final int paramInt, final ContentInfo paramContentInfo) {

        this.owner = paramChildItemAdapter;
        this.position = paramInt;
        this.content = paramContentInfo;
    }

    public void onClick(final View paramView) {

        PlayContentChildMoreActivity.isCurrentItem = true;

        this.owner.onItemSelected(paramView, this.position);
        PlayContentChildFeteActivity.instance.loadContent(this.content.id);
        PlayContentChildStudentActivity.instance.reload();
        PlayContentChildLocActivity.instance.reloadContents();
    }
}
