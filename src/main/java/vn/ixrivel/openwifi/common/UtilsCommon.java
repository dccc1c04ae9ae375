package vn.ixrivel.openwifi.common;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class UtilsCommon {
	private static final String SETTINGS = "openwifi";
	private static final String FONT = "fonts/DejaVuSans.ttf";
	private static Typeface fontCustom;

	/**
	 * The stored value, or "" when none is stored.
	 */
	public static String getStringSetting(Context context, String key) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setStringSetting(Context context, String key, String value) {
		context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static Typeface getFontCustom(Context context) {
		if (fontCustom == null) {
			fontCustom = Typeface.createFromAsset(context.getAssets(), FONT);
		}
		return fontCustom;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Adds http:// to an address typed without a scheme.
	 */
	public static String formartUrl(String url) {
		return url.contains("://") ? url : "http://" + url;
	}

	public static boolean IsWiFiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Wi-Fi is connected, and to the access point with this BSSID.
	 */
	public static boolean IsWiFiConnected(Context context, String bssid) {
		return IsWiFiConnected(context) && bssid.equals(getWifiManager(context).getConnectionInfo().getBSSID());
	}

	/**
	 * Adds the network (an open one when the password is empty) and enables it.
	 */
	public static void connectWifi(Context context, String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.equals("")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		WifiManager wifiManager = getWifiManager(context);
		int networkId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(networkId, true);
	}

	/**
	 * Disconnects and forgets the network joined last (its SSID is stored under KEY_WIFI_SSID).
	 */
	public static void disConnectWifi(Context context) {
		String ssid = "\"" + getStringSetting(context, ConstCommon.KEY_WIFI_SSID) + "\"";
		WifiManager wifiManager = getWifiManager(context);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		for (WifiConfiguration config : configs) {
			if (ssid.equals(config.SSID)) {
				wifiManager.disconnect();
				wifiManager.removeNetwork(config.networkId);
			}
		}
	}

	/**
	 * Drops the joined network, then ends this process.
	 */
	public static void killApp(Context context) {
		disConnectWifi(context);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The networks of the last Wi-Fi scan.
	 */
	public static ArrayList<ObjectWifi> getAllListWifiObject(Context context) {
		ArrayList<ObjectWifi> list = new ArrayList<ObjectWifi>();
		for (ScanResult result : getScanResults(context)) {
			ObjectWifi obj = new ObjectWifi();
			obj.setWifiSSID(result.SSID);
			obj.setWifiBSSID(result.BSSID);
			obj.setTypeWifi(result.capabilities);
			list.add(obj);
		}
		return list;
	}

	/**
	 * The networks of the list that the last Wi-Fi scan sees, matched by BSSID.
	 */
	public static ArrayList<ObjectWifi> getListWifiObject(Context context, ArrayList<ObjectWifi> listWifi) {
		List<ScanResult> scan = getScanResults(context);
		ArrayList<ObjectWifi> list = new ArrayList<ObjectWifi>();
		for (ObjectWifi obj : listWifi) {
			if (isInScan(scan, obj)) {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * Marks each saved network available (1) when the last Wi-Fi scan sees it, else 0.
	 */
	public static ArrayList<ObjectWifi> getListWifiSave(Context context, ArrayList<ObjectWifi> listWifi) {
		List<ScanResult> scan = getScanResults(context);
		for (ObjectWifi obj : listWifi) {
			obj.setWifiAvailable(isInScan(scan, obj) ? 1 : 0);
		}
		return listWifi;
	}

	private static boolean isInScan(List<ScanResult> scan, ObjectWifi obj) {
		for (ScanResult result : scan) {
			if (obj.getWifiBSSID().equals(result.BSSID)) {
				return true;
			}
		}
		return false;
	}

	private static List<ScanResult> getScanResults(Context context) {
		List<ScanResult> results = getWifiManager(context).getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
