package com.eldador.irishflightinfolib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that shows an empty layout.
 */
public class EmptyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstancestate) {
		// this fragment takes part in the options menu
		setHasOptionsMenu(true);
		// return a blank view
		View view = inflater.inflate(R.layout.emptylayout, container, false);
		// The view is inflated with attachToRoot false because the fragment manager adds it to the
		// container itself.
		return view;
	}
}
