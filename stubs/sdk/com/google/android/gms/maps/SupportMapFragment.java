// Stand-in for Google Play services' SupportMapFragment: the real one can't be had here (the
// served versions lack the maps API); the map renderer is not rebuilt, its view is a plain
// frame and its GoogleMap keeps the map's state only.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	public GoogleMap getMap() {
		// Made on first call, even before the view exists; Play services' getMap gives null until
		// the map is ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4D8);
		return view;
	}
}
