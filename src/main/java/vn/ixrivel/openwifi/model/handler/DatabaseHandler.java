/*
 * Creates the app's SQLite database, whose one table wifis has an autoincrement id and eleven TEXT
 * columns. When the version number in DBDefinition changes, onUpgrade drops the table and builds
 * it again. Every saved network is lost on such a change.
 */
package vn.ixrivel.openwifi.model.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database; the columns of wifis follow the order that EntityWifi's cursors read.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, DBDefinition.DATABASE_NAME, null, DBDefinition.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Latitude and longitude are stored as TEXT like every other column. Their places in this
		// list must match the column indexes that EntityWifi reads.
		db.execSQL("CREATE TABLE " + DBDefinition.TABLE_WIFIS + " ("
				+ DBDefinition.COLUMN_WIFI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBDefinition.COLUMN_WIFI_SSID + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_PASSWORD + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_BSSID + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_EMAIL + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_LAT + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_LNG + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_STATUSCONNECT + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_TYPEWIFI + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_FACEBOOKID + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_FACEBOOKNAME + " TEXT, "
				+ DBDefinition.COLUMN_WIFI_FACEBOOKIMG + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every stored row; no data is carried over to the new schema.
		db.execSQL("DROP TABLE IF EXISTS " + DBDefinition.TABLE_WIFIS);
		onCreate(db);
	}
}
