/*
 * Dialog button handler that discards the current recording and lets the fragment be left. It
 * deletes the file at the panel's ringPath, reloads the record index and refreshes the ring list.
 * It then clears the host's registration and closes the panel through the fragment's handler.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.audio.RecordFileIndex;

import java.io.File;

final class RingRecordDeleteClickListener implements DialogInterface.OnClickListener {
	final RingRecordFragment fragment;

	RingRecordDeleteClickListener(RingRecordFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.canLeave = true;
		fragment.recordPanel.hasRecording = false;
		File localFile = new File(fragment.recordPanel.ringPath);
		localFile.delete();
		RecordFileIndex.loadRecords(fragment.getActivity());
		fragment.ringAdapter.notifyDataSetChanged();
		((RingRecordFragment.RecordFragmentHost) fragment.getActivity()).register(null);
		// The panel close is posted to the handler rather than called here.
		fragment.handler.post(new RingRecordDeleteRunnable(this));
	}
}
