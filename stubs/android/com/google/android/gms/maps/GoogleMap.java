// Stand-in for Google Maps (not served by a registry): it draws no map. It keeps what the code sets;
// my location is the host's last known location. A long press on the map's view reports the
// camera's target, and a click on the info window reports its marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled;
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
	private OnMapLongClickListener longClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private FrameLayout view;
	private TextView infoWindow;

	GoogleMap(Context context) {
		this.context = context;
	}

	void setView(FrameLayout view) {
		this.view = view;
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					longClickListener.onMapLongClick(camera.target);
				}
				return true;
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Shows the marker's title and snippet in the one info window; a click on it reports the marker. */
	public void showInfoWindow(final Marker marker) {
		if (view == null) {
			return;
		}
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = new TextView(context);
		infoWindow.setText(marker.getTitle() + "\n" + marker.getSnippet());
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(infoWindow);
	}
}
