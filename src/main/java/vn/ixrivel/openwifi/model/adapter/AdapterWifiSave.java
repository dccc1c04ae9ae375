/*
 * Lists saved networks, each row with an availability icon, a delete button and connect-on-tap
 * behaviour, backed by a list shared with the caller and an EntityWifi store. getView sets the
 * icon from getWifiAvailable and wires delete to remove the network from both the store and the
 * list. A tap on an available network opens ChromeBrowserActivity when already connected, or
 * otherwise starts connectWifiInBackground. That thread connects, checks after 3 s and again after
 * 5 more, and posts the result to the UI thread, where the spinner's visibility and tag gate the
 * count update and browser launch. Taps on unavailable networks only show a toast.
 */
package vn.ixrivel.openwifi.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.control.ChromeBrowserActivity;
import vn.ixrivel.openwifi.control.FreeWifiActivity;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.entity.EntityWifi;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class AdapterWifiSave extends BaseAdapter {
	/**
	 * Must be an Activity, because it is cast for inflation, startActivity and runOnUiThread.
	 */
	Context mContext;
	/**
	 * The caller's own list, so deleting a row removes the entry from it too.
	 */
	ArrayList<ObjectWifi> listWifi;
	/**
	 * Built once per adapter from the same context and used only by the delete button.
	 */
	EntityWifi mEntityWifi;
	boolean checkIsConnected;

	public AdapterWifiSave(Context mContext, ArrayList<ObjectWifi> listWifi) {
		this.mContext = mContext;
		this.listWifi = listWifi;
		mEntityWifi = new EntityWifi(mContext);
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

		// A null view means there is nothing to recycle, so item_wifi_save is inflated and its
		// five child views are cached in a Holder kept as the view's tag.
		if (null == view) {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_wifi_save, parent, false);
			holder = new Holder();

			holder.nameWifi = (TextView) view.findViewById(R.id.txtWifi);
			holder.nameWifi.setTypeface(UtilsCommon.getFontCustom(mContext));
			holder.btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
			holder.imgStatusWifiSave = (ImageView) view.findViewById(R.id.imgStatusWifiSave);
			holder.lnWifiSaved = (LinearLayout) view.findViewById(R.id.lnWifiSaved);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Position 0 is even, so rows 0, 2 and 4 get draw_bg_item_opacity and rows 1 and 3 get
		// draw_bg_item2_opacity.
		if (position == 0) {
			holder.lnWifiSaved.setBackgroundResource(R.drawable.draw_bg_item_opacity);
		} else if (position % 2 == 0) {
			holder.lnWifiSaved.setBackgroundResource(R.drawable.draw_bg_item_opacity);
		} else {
			holder.lnWifiSaved.setBackgroundResource(R.drawable.draw_bg_item2_opacity);
		}

		final ObjectWifi mObjectWifi = (ObjectWifi) getItem(position);
		// A recycled row shows the spinner only for the network whose tap started it
		if (holder.progressBar.getTag() != mObjectWifi) {
			holder.progressBar.setVisibility(View.GONE);
		}

		// Any value above 0 counts as available. Zero or a negative value shows the not-available
		// icon, and a tap then only shows a toast.
		if (mObjectWifi.getWifiAvailable() > 0) {
			holder.imgStatusWifiSave.setImageResource(R.drawable.ic_wifi_available);
		} else {
			holder.imgStatusWifiSave.setImageResource(R.drawable.ic_wifi_not_available);
		}

		holder.nameWifi.setText(mObjectWifi.getWifiSSID());

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes from storage first, then drops the same object from the shared list and
				// calls notifyDataSetChanged so the list redraws without it.
				mEntityWifi.deleteWifiSave(mObjectWifi);
				listWifi.remove(mObjectWifi);
				notifyDataSetChanged();
			}
		});

		// Read at bind time, so a tap acts on the connection state from when the row was last
		// drawn.
		checkIsConnected = UtilsCommon.IsWiFiConnected(mContext, mObjectWifi.getWifiBSSID());
		// Keep this row's connection state; the field is overwritten by every row rendered later
		final boolean isConnected = checkIsConnected;

		holder.lnWifiSaved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Availability is read again at tap time from the object itself, not from the icon
				// shown.
				if (mObjectWifi.getWifiAvailable() > 0) {
					// KEY_WIFI_STORE is emptied on each tap of an available network and gets this
					// BSSID back only once it is known to be connected.
					UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, "");

					if (isConnected) {
						UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_STORE, mObjectWifi.getWifiBSSID());

						ServerDelegate.updateTotalUserWifi(null, mObjectWifi.getWifiBSSID(), "1");
						FreeWifiActivity.checkDisconnectWifi = false;

						Intent intent = new Intent(mContext, ChromeBrowserActivity.class);
						((Activity) mContext).startActivity(intent);
						// Only this already-connected path sets isServiceRunning; the background
						// success path opens the browser without setting it.
						ConstCommon.isServiceRunning = true;
					} else {
						// The tag marks which network owns the spinner; the UI-thread checks in
						// connectWifiInBackground compare it by reference.
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setTag(mObjectWifi);
						// KEY_WIFI_SSID stays empty unless a background connect attempt succeeds.
						UtilsCommon.setStringSetting(mContext, ConstCommon.KEY_WIFI_SSID, "");
						connectWifiInBackground(holder, mObjectWifi);
					}
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_not_available), Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Runs on a new thread because it blocks in sleep, and posts every view change and activity
	 * start with runOnUiThread. There are three outcomes: connected after 3 s, connected after 3 +
	 * 5 = 8 s, or the network is disconnected and the spinner hidden.
	 */
	void connectWifiInBackground(final Holder holder, final ObjectWifi mObjectWifi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UtilsCommon.connectWifi(mContext, mObjectWifi.getWifiSSID(), mObjectWifi.getWifiPassword());
				try {
					// Gives the connect request time before the first check; an interrupt shortens
					// the wait and the check still runs.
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
							// Proceeds only while the tap's spinner is still showing for this network.
							// Otherwise no count is sent and the browser is not opened.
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
						// Second chance: five more seconds before the final check.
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
								// Hides the spinner only while it still belongs to this attempt,
								// leaving a row rebound to another network untouched.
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
	 * Child views of one saved-network row, looked up once at inflation and kept in the row's tag.
	 */
	class Holder {
		TextView nameWifi;
		LinearLayout lnWifiSaved;
		ImageView btnDelete;
		ImageView imgStatusWifiSave;
		ProgressBar progressBar;
	}

}
