/*
 * Shows a list of ObjectWifi in a spinner, one TextView row per entry with its SSID. The
 * constructor keeps the caller's list itself. getItem returns the whole ObjectWifi, so the
 * selected row also gives its BSSID and password.
 */
package vn.ixrivel.openwifi.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

/**
 * Rows of SSIDs for the spinner; an item is its ObjectWifi.
 */
public class AdapterSpinner extends BaseAdapter {
	Context mContext;
	ArrayList<ObjectWifi> listWifi;

	public AdapterSpinner(Context mContext, ArrayList<ObjectWifi> listWifi) {
		this.mContext = mContext;
		this.listWifi = listWifi;
	}

	@Override
	public int getCount() {
		return listWifi.size();
	}

	@Override
	public Object getItem(int position) {
		return listWifi.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The root of item_spinner must be a TextView, because the next line casts the row to
			// one.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, parent, false);
		}
		((TextView) view).setText(listWifi.get(position).getWifiSSID());
		return view;
	}
}
