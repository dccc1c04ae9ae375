/*
 * Launcher screen that sends each of its three buttons to another screen. onCreate registers the
 * activity itself as the click listener of every button. onClick picks the target screen by the
 * clicked view's id, then sets the slide transition for that start.
 */
package vn.ixrivel.openwifi.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import vn.ixrivel.openwifi.R;

/**
 * The launcher: opens the free list, the map and the Facebook login that leads to sharing.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		findViewById(R.id.btnFreeWifi).setOnClickListener(this);
		findViewById(R.id.btnMapWifi).setOnClickListener(this);
		findViewById(R.id.btnOpenYourWifi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFreeWifi:
			startActivity(new Intent(this, FreeWifiActivity.class));
			break;
		case R.id.btnMapWifi:
			startActivity(new Intent(this, MapWifiActivity.class));
			break;
		case R.id.btnOpenYourWifi:
			startActivity(new Intent(this, FacebookAccountActivity.class));
			break;
		}
		// Runs after every click; only the three switch buttons have this listener, so it always
		// follows a screen start.
		overridePendingTransition(R.drawable.activity_transaction_trans_left_in,
				R.drawable.activity_transaction_trans_left_out);
	}
}
