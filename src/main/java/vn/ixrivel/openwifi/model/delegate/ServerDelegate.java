/*
 * Builds parameter lists for calls to the wifi-sharing server and to a graph profile endpoint,
 * then hands each call to HttpConnectionUtils on a background thread. Every method copies its
 * arguments into a fresh NameValuePair list on the caller's thread. It then wraps a single
 * getFromURL call, given the caller's Handler, in a Runnable and returns whatever Thread
 * performOnBackgroundThread gives back. All server URLs are built from LINK_SERVER when the class
 * loads, so the openwifi.server property must be set before first use. The two ad-counter methods
 * skip the request and return null when a required value is empty.
 */
package vn.ixrivel.openwifi.model.delegate;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.ixrivel.openwifi.common.network_service.utils.HttpConnectionUtils;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class ServerDelegate {
	// Link
	// The system properties openwifi.server and openwifi.graph point these at another server
	public static final String LINK_SERVER = System.getProperty("openwifi.server", "https://203.0.113.10/~example");
	public static final String LINK_SERVER_GET_WIFI = LINK_SERVER + "/openwifi/getwifi.php";
	public static final String LINK_SERVER_SET_WIFI = LINK_SERVER + "/openwifi/insertwifi.php";
	public static final String LINK_SERVER_UPDATE_TOTAL_USER = LINK_SERVER + "/openwifi/updatetotaluser.php";
	public static final String LINK_SERVER_UPDATE_TOTAL_TIME_SHOW_AD = LINK_SERVER + "/openwifi/updatetotaltimeshowads.php";
	public static final String LINK_SERVER_UPDATE_TOTAL_TIME_CLICK_AD = LINK_SERVER + "/openwifi/updatetotaltimeclickads.php";
	/**
	 * The /me path is appended after the property value, so openwifi.graph must be a base URL that
	 * does not already end in that path.
	 */
	public static final String LINK_FACEBOOK_PROFILE = System.getProperty("openwifi.graph", "https://graph.facebook.com") + "/me";
	// KEY
	public static final String KEY_ID = "id";
	public static final String KEY_SSID = "SSID";
	public static final String KEY_PASS = "passkey";
	public static final String KEY_BSSID = "BSSID";
	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_IMAGE = "images";
	/**
	 * These spellings are sent to the server exactly as written; KEY_LAT and KEY_LON are used only
	 * by setWifi, while getWifi sends the literal keys lat and lon.
	 */
	public static final String KEY_LAT = "lattitue";
	public static final String KEY_LON = "longitue";
	public static final String KEY_FACEBOOK_ID = "facebookid";
	public static final String KEY_FACEBOOK_NAME = "facebook_name";
	public static final String KEY_FACEBOOK_IMG = "facebook_img";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	public static Thread getFacebookProfile(final Handler handler, String access_token) {
		// The token is the only parameter; the list is filled before the Runnable exists and is
		// never changed afterwards, so the background thread reads a fixed list.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_ACCESS_TOKEN, access_token));

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpConnectionUtils.getFromURL(LINK_FACEBOOK_PROFILE, params, handler, null);
			}
		};
		// The caller gets only the Thread back; what happens to the response is left to getFromURL
		// and the handler passed to it.
		return HttpConnectionUtils.performOnBackgroundThread(runnable);
	}

	public static Thread getWifi(final Handler handler,String lat,String lon) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lon", lon));
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpConnectionUtils.getFromURL(LINK_SERVER_GET_WIFI, params, handler, null);
			}
		};
		return HttpConnectionUtils.performOnBackgroundThread(runnable);
	}

	public static Thread setWifi(final Handler handler, ObjectWifi mObjectWifi) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Nine ObjectWifi fields, the password included, are copied in this order; a getter
		// returning null is added as a null value rather than skipped.
		params.add(new BasicNameValuePair(KEY_BSSID, mObjectWifi.getWifiBSSID()));
		params.add(new BasicNameValuePair(KEY_SSID, mObjectWifi.getWifiSSID()));
		params.add(new BasicNameValuePair(KEY_PASS, mObjectWifi.getWifiPassword()));
		params.add(new BasicNameValuePair(KEY_EMAIL, mObjectWifi.getEmail()));
		params.add(new BasicNameValuePair(KEY_LAT, mObjectWifi.getLat()));
		params.add(new BasicNameValuePair(KEY_LON, mObjectWifi.getLng()));
		params.add(new BasicNameValuePair(KEY_FACEBOOK_ID, mObjectWifi.getFacebookId()));
		params.add(new BasicNameValuePair(KEY_FACEBOOK_NAME, mObjectWifi.getFacebookName()));
		params.add(new BasicNameValuePair(KEY_FACEBOOK_IMG, mObjectWifi.getFacebookImg()));
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpConnectionUtils.getFromURL(LINK_SERVER_SET_WIFI, params,
						handler, null);
			}
		};
		return HttpConnectionUtils.performOnBackgroundThread(runnable);
	}

	public static Thread updateTotalUserWifi(final Handler handler, String BSSID, String noofuser) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BSSID", BSSID));
		params.add(new BasicNameValuePair("noofuser", noofuser));

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpConnectionUtils.getFromURL(LINK_SERVER_UPDATE_TOTAL_USER, params, handler,
						null);
			}
		};
		return HttpConnectionUtils.performOnBackgroundThread(runnable);
	}

	public static Thread updateTotalTimeShowAd(final Handler handler, String BSSID, String adshowtotaltime) {
		Thread t = null;
		// Both values must be non-empty, otherwise no thread is created and null is returned, so
		// callers must handle a null Thread; a null BSSID throws NullPointerException, as does a
		// null adshowtotaltime once BSSID is non-empty.
		if (!BSSID.equals("") && !adshowtotaltime.equals("")) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BSSID", BSSID));
			params.add(new BasicNameValuePair("adshowtotaltime", adshowtotaltime));

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					HttpConnectionUtils.getFromURL(LINK_SERVER_UPDATE_TOTAL_TIME_SHOW_AD, params,
							handler, null);
				}
			};
			t = HttpConnectionUtils.performOnBackgroundThread(runnable);
		}
		return t;
	}

	public static Thread updateTotalTimeClickAd(final Handler handler, String BSSID) {
		Thread t = null;
		// Only the BSSID is sent; an empty one means no request and a null return, and a null one
		// throws NullPointerException.
		if (!BSSID.equals("")) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BSSID", BSSID));

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					HttpConnectionUtils.getFromURL(LINK_SERVER_UPDATE_TOTAL_TIME_CLICK_AD, params,
							handler, null);
				}
			};
			t = HttpConnectionUtils.performOnBackgroundThread(runnable);
		}

		return t;
	}
}
