/*
 * Dialog button handler that deletes the panel's recording, but only when hasRecording is set. It
 * clears the flag, removes the file at the fragment recordPanel's ringPath, reloads the record
 * index and refreshes the list. It then toggles the panel through a posted runnable.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.audio.RecordFileIndex;

import java.io.File;

class RingRecordItemDeleteClickListener implements

DialogInterface.OnClickListener {
	final RingRecordFragment.RecordPanel panel;

	RingRecordItemDeleteClickListener(RingRecordFragment.RecordPanel panel) {
		this.panel = panel;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (panel.hasRecording) {
			panel.hasRecording = false;
			File localFile = new File(panel.fragment.recordPanel.ringPath);
			localFile.delete();
			RecordFileIndex.loadRecords(panel.fragment.getActivity());
			panel.fragment.ringAdapter.notifyDataSetChanged();
			panel.fragment.handler.post(new RingRecordRefreshRunnable(this));
		}
	}

}
