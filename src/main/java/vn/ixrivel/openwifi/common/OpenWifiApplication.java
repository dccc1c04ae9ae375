package vn.ixrivel.openwifi.common;

import android.app.Application;
import android.os.Handler;

/**
 * Runs the one free-time countdown of the app: a second off each second while the session runs.
 * At 00:00 the free time is over: the joined network is dropped and the session stops.
 */
public class OpenWifiApplication extends Application {

	private final Handler handler = new Handler();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (ConstCommon.isServiceRunning) {
				if (ConstCommon.secondService > 0) {
					ConstCommon.secondService--;
				} else if (ConstCommon.minuterService > 0) {
					ConstCommon.minuterService--;
					ConstCommon.secondService = 59;
				}
				if (ConstCommon.minuterService == 0 && ConstCommon.secondService == 0) {
					UtilsCommon.disConnectWifi(OpenWifiApplication.this);
					ConstCommon.isServiceRunning = false;
					ConstCommon.minuterService = ConstCommon.minuterFirst;
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(tick, 1000);
	}
}
