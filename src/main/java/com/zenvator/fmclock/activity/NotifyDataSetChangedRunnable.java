package com.zenvator.fmclock.activity;

/**
 * Redraws the list for the DownloadCallback by notifying its adapter, and skips the call while no
 * adapter is set.
 */
class NotifyDataSetChangedRunnable implements Runnable {


    final PlayContentActivity.DownloadCallback holder;

    NotifyDataSetChangedRunnable(PlayContentActivity.DownloadCallback callback) {
        holder = callback;
    }

    @Override
    public void run() {
        if (holder.adapter != null) {
            holder.adapter.notifyDataSetChanged();
        }
    }
}
