/*
 * Builds the success view in onCreateView, makes this fragment the close image's click listener,
 * and on that click finishes the host activity with a slide-out transition.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvator.fmclock.R;

/**
 * Default variant of the wake-up success screen. Its only control closes the host screen.
 */
public class WakeEndDefaultFragment extends Fragment implements View.OnClickListener {

	private ImageView closeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// False for attachToRoot because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.play_end_show_success_fragment, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View fragmentView) {
		closeButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_colose_default);

		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wake_up_success_colose_default:
			getActivity().finish();
			// Called right after finish so this pair of animations replaces the default exit
			// transition.
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		}
	}

}
