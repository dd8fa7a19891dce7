/*
 * Reacts to a tap on a fete list row. It raises the static isCurrentContent flag and lets the
 * adapter select the row. It then passes the content id to the More activity and makes the Student
 * and Loc activities reload. Those three activities are reached through static instance fields, so
 * each must already exist when a row is tapped, or the call throws a NullPointerException.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.view.View;

import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildMoreActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.content.ContentInfo;

class FeteItemClickListener implements View.OnClickListener {

    final PlayContentChildFeteActivity.ContentAdapter owner;
    private final int position;
    private final ContentInfo content;

    FeteItemClickListener(final PlayContentChildFeteActivity.ContentAdapter owner, final int position, final ContentInfo content) {

        this.owner = owner;
        this.position = position;
        this.content = content;
    }

    public void onClick(final View view) {
        PlayContentChildFeteActivity.isCurrentContent = true;
        final PlayContentChildFeteActivity.ContentAdapter adapter = this.owner;
        final int position = this.position;
        adapter.onItemSelected(view, position);
        PlayContentChildMoreActivity.instance.setCurrentId(this.content.id);
        PlayContentChildStudentActivity.instance.reload();
        PlayContentChildLocActivity.instance.reloadContents();
    }
}
