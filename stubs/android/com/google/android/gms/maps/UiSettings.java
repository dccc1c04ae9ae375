// Stand-in for Google Maps (not served by a registry): it draws no map.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
