package vn.ixrivel.openwifi.common;

/**
 * Setting keys and the free-time session state that the screens share.
 */
public class ConstCommon {
	// Keys of the app's settings and intent extras
	public static final String KEY_WIFI_STORE = "wifi_store";
	public static final String KEY_WIFI_SSID = "wifi_ssid";
	public static final String KEY_FACEBOOK = "facebook";
	public static final String KEY_LINK_POLICY = "link_policy";

	// Minutes of the first free period, and of each period after an opened ad
	public static final int minuterFirst = 5;
	public static final int minuterWait = 3;

	// The countdown shown as minuterService:secondService
	public static int minuterService = minuterFirst;
	public static int secondService = 0;
	public static int totalSecondService = 0;
	public static boolean isServiceRunning = false;
	public static boolean isFirst = true;
}
