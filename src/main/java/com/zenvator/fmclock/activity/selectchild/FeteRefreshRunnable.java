/*
 * Redraws the fete download listener's adapter when run, and skips the redraw while that adapter
 * is null.
 */
package com.zenvator.fmclock.activity.selectchild;

class FeteRefreshRunnable implements Runnable {

    final PlayContentChildFeteActivity.DownloadListener owner;

    FeteRefreshRunnable(final PlayContentChildFeteActivity.DownloadListener owner) {

        this.owner = owner;
    }

    public void run() {
        if (this.owner.adapter != null) {
            this.owner.adapter.notifyDataSetChanged();
        }
    }
}
