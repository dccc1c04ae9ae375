/*
 * Binds a list of ObjectWifi networks to rows that show the SSID on alternating backgrounds. A tap
 * on a row either opens ChromeBrowserActivity right away or starts a background connect attempt.
 * getView reads the connection state for the row's BSSID and installs the click listener. When the
 * network is not connected, the listener shows the row's spinner, tags it with the network and
 * calls connectWifiInBackground. That thread connects, checks after 3 s and again after 5 more,
 * then posts to the UI thread, where the spinner's visibility and tag decide whether the browser
 * opens; the Context must be an Activity.
 */
package vn.ixrivel.openwifi.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.control.ChromeBrowserActivity;
import vn.ixrivel.openwifi.control.FreeWifiActivity;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class AdapterWifi extends BaseAdapter {
	/**
	 * Cast to Activity to inflate rows, start activities and post to the UI thread, so it must be
	 * an Activity instance.
	 */
	Context mContext;
	/**
	 * Held by reference, not copied; rows read it by position.
	 */
	ArrayList<ObjectWifi> listWifi;
	boolean checkIsConnected;

	public AdapterWifi(Context mContext, ArrayList<ObjectWifi> listWifi) {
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
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Holder holder;
		// A null view means there is no row to recycle, so item_wifi is inflated and its child
		// views are cached in a Holder stored as the view's tag. Otherwise the tag's Holder is
		// reused.
		if (null == view) {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_wifi, parent, false);
			holder = new Holder();
			holder.nameWifi = (TextView) view.findViewById(R.id.nameWifi);
			holder.nameWifi.setTypeface(UtilsCommon.getFontCustom(mContext));
			holder.lnItemWifi = (LinearLayout) view.findViewById(R.id.lnItemWifi);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Position 0 is even, so rows 0, 2 and 4 get draw_bg_item_opacity and rows 1 and 3 get
		// draw_bg_item2_opacity.
		if (position == 0) {
			holder.lnItemWifi.setBackgroundResource(R.drawable.draw_bg_item_opacity);
		} else if (position % 2 == 0) {
			holder.lnItemWifi.setBackgroundResource(R.drawable.draw_bg_item_opacity);
		} else {
			holder.lnItemWifi.setBackgroundResource(R.drawable.draw_bg_item2_opacity);
		}
		final ObjectWifi mObjectWifi = (ObjectWifi) getItem(position);
		// A recycled row shows the spinner only for the network whose tap started it
		if (holder.progressBar.getTag() != mObjectWifi) {
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.nameWifi.setText(mObjectWifi.getWifiSSID());

		// Checked once per bind, so a tap acts on the state from when the row was last drawn, not
		// the state at tap time.
		checkIsConnected = UtilsCommon.IsWiFiConnected(mContext, mObjectWifi.getWifiBSSID());
		// Keep this row's connection state; the field is overwritten by every row rendered later
		final boolean isConnected = checkIsConnected;

		holder.lnItemWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// KEY_WIFI_STORE is emptied on every tap and gets this BSSID back only once the
				// network is known to be connected.
				UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, "");
				if (isConnected) {
					UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, mObjectWifi.getWifiBSSID());

					ServerDelegate.updateTotalUserWifi(null, mObjectWifi.getWifiBSSID(), "1");
					FreeWifiActivity.checkDisconnectWifi = false;

					Intent intent = new Intent(mContext, ChromeBrowserActivity.class);
					((Activity) mContext).startActivity(intent);
					// Only this already-connected path sets isServiceRunning; the background path
					// opens the browser without setting it.
					ConstCommon.isServiceRunning = true;
				} else {
					// The tag records which network owns the spinner; the UI-thread checks in
					// connectWifiInBackground compare it by reference.
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setTag(mObjectWifi);
					// KEY_WIFI_SSID is cleared here and set again only when a connect attempt
					// succeeds.
					UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_SSID, "");
					connectWifiInBackground(holder, mObjectWifi);
				}
			}
		});
		return view;
	}

	/**
	 * Runs on a new thread because it sleeps, and posts every view change and activity start with
	 * runOnUiThread. There are three outcomes: connected after 3 s, connected after 3 + 5 = 8 s,
	 * or the network is disconnected and the spinner hidden.
	 */
	void connectWifiInBackground(final Holder holder, final ObjectWifi mObjectWifi) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UtilsCommon.connectWifi(mContext, mObjectWifi.getWifiSSID(), mObjectWifi.getWifiPassword());
				try {
					// Gives the connect request time before the first check; an interrupt cuts the
					// wait short and the check runs anyway.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (UtilsCommon.IsWiFiConnected(mContext, mObjectWifi.getWifiBSSID())) {
					UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_SSID, mObjectWifi.getWifiSSID());
					UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, mObjectWifi.getWifiBSSID());
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Acts only while the spinner shown by the tap is still visible for this
							// network. If it was hidden meanwhile, no count is sent and no browser opens.
							if (holder.progressBar.getVisibility() == View.VISIBLE && holder.progressBar.getTag() == mObjectWifi) {
								holder.progressBar.setVisibility(View.GONE);
								ServerDelegate.updateTotalUserWifi(null, mObjectWifi.getWifiBSSID(), "1");
								FreeWifiActivity.checkDisconnectWifi = false;
								Intent intent = new Intent(mContext, ChromeBrowserActivity.class);
								((Activity) mContext).startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.drawable.activity_transaction_trans_left_in, R.drawable.activity_transaction_trans_left_out);
							}
						}
					});
				} else {
					try {
						// Second chance: five more seconds before the last check.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (UtilsCommon.IsWiFiConnected(mContext, mObjectWifi.getWifiBSSID())) {
						UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_SSID, mObjectWifi.getWifiSSID());
						UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, mObjectWifi.getWifiBSSID());
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (holder.progressBar.getVisibility() == View.VISIBLE && holder.progressBar.getTag() == mObjectWifi) {
									holder.progressBar.setVisibility(View.GONE);
									ServerDelegate.updateTotalUserWifi(null, mObjectWifi.getWifiBSSID(), "1");
									FreeWifiActivity.checkDisconnectWifi = false;
									Intent intent = new Intent(mContext, ChromeBrowserActivity.class);
									((Activity) mContext).startActivity(intent);
									((Activity) mContext).overridePendingTransition(R.drawable.activity_transaction_trans_left_in, R.drawable.activity_transaction_trans_left_out);
								}
							}
						});
					} else {
						// Both checks failed, so the network is dropped; the two settings keep the
						// empty values written at tap time.
						UtilsCommon.disConnectWifi(mContext);
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Hides the spinner only if it still belongs to this attempt, so a
								// row reused for another network keeps its own state.
								if (holder.progressBar.getVisibility() == View.VISIBLE && holder.progressBar.getTag() == mObjectWifi) {
									holder.progressBar.setVisibility(View.GONE);
								}
							}
						});
					}

				}
			}
		}).start();
	}

	/**
	 * Child views of one row, looked up once at inflation and kept in the row's tag.
	 */
	class Holder {
		TextView nameWifi;
		LinearLayout lnItemWifi;
		ProgressBar progressBar;
	}

}
