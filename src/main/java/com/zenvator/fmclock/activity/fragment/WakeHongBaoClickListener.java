/*
 * Click handler that opens the HongBao activity from the wake fragment, using a left-in, right-out
 * transition.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.HongBaoActivity;

final class WakeHongBaoClickListener implements View.OnClickListener {
	final WakeFragment fragment;

	WakeHongBaoClickListener(WakeFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), HongBaoActivity.class);
		fragment.startActivity(intent);
		// This must come right after startActivity so that it replaces the default transition for
		// that launch.
		fragment.getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
