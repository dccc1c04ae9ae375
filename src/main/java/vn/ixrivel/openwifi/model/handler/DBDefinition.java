/*
 * Holds the database file name, schema version, folder and the spelling of the wifis table and
 * each of its columns as shared string and int constants, so code building SQL can name them in
 * one place.
 */
package vn.ixrivel.openwifi.model.handler;

import android.annotation.SuppressLint;

/**
 * Silences Android lint's warning about a hard-coded /data/data path, which DB_PATH contains.
 */
@SuppressLint("SdCardPath")
public class DBDefinition {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "database.db";
	/**
	 * Ends with a slash, so appending DATABASE_NAME directly gives the full database file path.
	 */
	public static final String DB_PATH = "/data/data/vn.ixrivel.openwifi/databases/";
	public static final String TABLE_WIFIS = "wifis";
	public static final String COLUMN_WIFI_ID = "id";
	public static final String COLUMN_WIFI_SSID = "wifiSSID";
	public static final String COLUMN_WIFI_PASSWORD = "wifiPassword";
	public static final String COLUMN_WIFI_BSSID = "wifiBSSID";
	public static final String COLUMN_WIFI_EMAIL = "email";
	public static final String COLUMN_WIFI_LAT = "lat";
	public static final String COLUMN_WIFI_LNG = "lng";
	public static final String COLUMN_WIFI_STATUSCONNECT = "statusConnect";
	public static final String COLUMN_WIFI_TYPEWIFI = "typeWifi";
	public static final String COLUMN_WIFI_FACEBOOKID = "facebookId";
	public static final String COLUMN_WIFI_FACEBOOKNAME = "facebookName";
	public static final String COLUMN_WIFI_FACEBOOKIMG = "facebookImg";

}
