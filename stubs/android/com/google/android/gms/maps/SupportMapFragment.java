// Stand-in for Google Maps (not served by a registry): it draws no map. The fragment's view
// takes long presses for the map and holds the info window.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		getMap().setView(view);
		return view;
	}
}
