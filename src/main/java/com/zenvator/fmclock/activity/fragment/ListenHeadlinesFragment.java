/*
 * Shows the fragment_2 layout as this fragment's view, inflated without attaching it to the
 * container, and keeps it in the public rootView field; onCreate adds nothing beyond the
 * superclass.
 */
package com.zenvator.fmclock.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvator.fmclock.R;

@SuppressLint("NewApi")
public class ListenHeadlinesFragment extends Fragment { 

    public View rootView;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_2, container, false);
		return rootView;
	}

	
}
