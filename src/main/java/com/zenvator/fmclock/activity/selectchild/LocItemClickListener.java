/*
 * Handles taps on the Loc tag list. The T_DOWN item expands a collapsed list, the T_UP item
 * collapses an expanded one, and any other tap toggles that tag through the listen controller. The
 * adapter is redrawn afterwards.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.view.View;

class LocItemClickListener implements View.OnClickListener {

    final PlayContentChildLocActivity.TagAdapter owner;
    private final int position;

    LocItemClickListener(final PlayContentChildLocActivity.TagAdapter owner, final int position) {

        this.owner = owner;
        this.position = position;
    }

    public void onClick(final View view) {

        // A T_DOWN tap while already expanded, or a T_UP tap while collapsed, falls through to the
        // toggle branch.
        if ((this.owner.activity.tags.get(this.position).tagId.equals("T_DOWN")) && (!this.owner.expanded)) {
            this.owner.expanded = true;
        } else if ((this.owner.activity.tags.get(this.position).tagId.equals("T_UP")) && (this.owner.expanded)) {
            this.owner.expanded = false;
        } else if (!this.owner.activity.myListenController.updating) {
            this.owner.activity.myListenController.toggleTag(this.position);
        }

        // This redraw runs on every path, including when the toggle was skipped because the
        // controller was updating.
        this.owner.notifyDataSetChanged();
    }
}
