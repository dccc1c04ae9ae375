package vn.ixrivel.openwifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.facebook.Session;

import stubserver.OpenWifiServer;
import vn.ixrivel.openwifi.common.ConstCommon;

/**
 * The host's part in the tests: the server stand-in, behind both settings, and Robolectric's
 * Wi-Fi, connectivity and location. The test classes extend it for its set-up and tear-down.
 */
public class Host {
	public static final OpenWifiServer server = startServer();

	private static OpenWifiServer startServer() {
		try {
			OpenWifiServer server = OpenWifiServer.start();
			System.setProperty("openwifi.server", server.url());
			System.setProperty("openwifi.graph", server.url());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Starts the screen as the app's intent would, up to resumed. */
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller;
	}

	/**
	 * Destroys the screens that the test opened, which ends their threads; a window left attached
	 * would be laid out again while the next test starts.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> controller : screens) {
			controller.destroy();
		}
		screens.clear();
	}

	/** A new session state, and no login, as at the app's start. */
	@Before
	public void reset() {
		Session.setActiveSession(null);
		ConstCommon.isServiceRunning = false;
		ConstCommon.isFirst = true;
		ConstCommon.minuterService = ConstCommon.minuterFirst;
		ConstCommon.secondService = 0;
		ConstCommon.totalSecondService = 0;
	}

	/** The row views that the list shows, once laid out. */
	public static View row(ListView list, int position) {
		waitFor(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			return list.getChildCount() > position;
		});
		return list.getChildAt(position);
	}

	/** Runs the main looper until the condition holds, while background threads do their part. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** The Wi-Fi scan sees these BSSIDs, named by SSID: ssid1, bssid1, ssid2, bssid2, ... */
	public static void scan(String... ssidBssid) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidBssid.length; i += 2) {
			ScanResult result = new ScanResult();
			result.SSID = ssidBssid[i];
			result.BSSID = ssidBssid[i + 1];
			result.capabilities = "[WPA2-PSK-CCMP][ESS]";
			results.add(result);
		}
		shadowOf(wifiManager()).setScanResults(results);
	}

	/** Wi-Fi is connected to the BSSID. */
	public static void connectWifi(String bssid) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = wifiManager().getConnectionInfo();
		shadowOf(info).setBSSID(bssid);
	}

	/** The host knows this place as the last location of every provider. */
	public static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(location);
		}
	}

	public static WifiManager wifiManager() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
