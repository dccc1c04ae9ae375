/*
 * Stores saved wifi entries in the wifis table, mapping ObjectWifi fields to named columns on
 * write and reading them back by column positions 1 through 11. Rows are matched by wifiBSSID for
 * update, delete and checkWifi, but getById looks rows up by wifiSSID. add refuses to insert once
 * getCount reports ten rows. Every read opens a writable database, walks a cursor, and closes both
 * before returning.
 */
package vn.ixrivel.openwifi.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import vn.ixrivel.openwifi.model.object.BaseObject;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class EntityWifi extends EntityBase {

	public EntityWifi(Context mContext) {
		super("wifis", mContext);

	}

	@Override
	public long add(BaseObject _obj) {
		// At most 10 saved wifis are kept
		if (getCount() >= 10) {
			return 0;
		}
		long result = 0;
		// A non-ObjectWifi argument throws ClassCastException; only null skips the insert and
		// returns 0.
		ObjectWifi obj = (ObjectWifi) _obj;
		if (obj != null) {
			ContentValues values = new ContentValues();
			values.put("wifiSSID", obj.getWifiSSID());
			values.put("wifiPassword", obj.getWifiPassword());
			values.put("wifiBSSID", obj.getWifiBSSID());
			values.put("email", obj.getEmail());
			values.put("lat", obj.getLat());
			values.put("lng", obj.getLng());
			values.put("statusConnect",
					obj.getStatusConnect());
			values.put("typeWifi", obj.getTypeWifi());
			
			values.put("facebookId",obj.getFacebookId());
			values.put("facebookName",obj.getFacebookName());
			values.put("facebookImg",obj.getFacebookImg());

			result = super.add(values);
		}
		return result;
	}

	@Override
	public boolean update(BaseObject _obj) {
		boolean result = false;
		ObjectWifi obj = (ObjectWifi) _obj;
		if (obj != null) {
			// wifiBSSID is not written because it is the key in the where clause, so an update can
			// never change a row's BSSID.
			ContentValues values = new ContentValues();
			values.put("wifiSSID", obj.getWifiSSID());
			values.put("wifiPassword", obj.getWifiPassword());
			values.put("email", obj.getEmail());
			values.put("lat", obj.getLat());
			values.put("lng", obj.getLng());
			values.put("statusConnect",
					obj.getStatusConnect());
			values.put("typeWifi", obj.getTypeWifi());
			
			values.put("facebookId",obj.getFacebookId());
			values.put("facebookName",obj.getFacebookName());
			values.put("facebookImg",obj.getFacebookImg());

			String strWhere = "wifiBSSID = ?";
			// String.valueOf turns a null BSSID into the text null, so the where clause then
			// matches only a row storing that literal text.
			result = super.update(values, strWhere, new String[] { String.valueOf(obj.getWifiBSSID()) });
		}
		return result;
	}

	@Override
	public int delete(BaseObject _obj) {
		int result = 0;
		ObjectWifi obj = (ObjectWifi) _obj;
		if (obj != null) {
			String where = "wifiBSSID = ?";
			result = super.delete(where, new String[] { String.valueOf(obj.getWifiBSSID()) });
		}
		return result;
	}
	
	/**
	 * Same deletion as delete(BaseObject) but typed to ObjectWifi, so no cast is involved.
	 */
	public int deleteWifiSave(ObjectWifi _obj) {
		int result = 0;
		if (_obj != null) {
			String where = "wifiBSSID = ?";
			result = super.delete(where, new String[] { String.valueOf(_obj.getWifiBSSID()) });
		}
		return result;
	}

	@Override
	public ArrayList<BaseObject> getAll() {
		// Returns null, not an empty list; getListWifiSaveAll is the method that reads every row.
		return null;
	}

	@Override
	public BaseObject getById(String id) {
		ObjectWifi obj = new ObjectWifi();
		try {
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			// The id argument is compared with wifiSSID, so this is a lookup by SSID; when several
			// rows share it, only the first cursor row is used.
			String strWhere = "wifiSSID = ?";
			Cursor mCursor = _db.query(_tblname, null, strWhere, new String[] { String.valueOf(id) }, null,
					null, null);
			// With no match the fresh ObjectWifi comes back with no setters applied; reads are by
			// position, so the table's column order must be SSID, password, BSSID, email, lat,
			// lng, statusConnect, typeWifi, then the three facebook fields, with position 0 never
			// read.
			if (mCursor != null && mCursor.moveToFirst()) {
				obj.setWifiSSID(mCursor.getString(1));
				obj.setWifiPassword(mCursor.getString(2));
				obj.setWifiBSSID(mCursor.getString(3));
				obj.setEmail(mCursor.getString(4));
				obj.setLat(mCursor.getString(5));
				obj.setLng(mCursor.getString(6));
				obj.setStatusConnect(mCursor.getString(7));
				obj.setTypeWifi(mCursor.getString(8));
				
				obj.setFacebookId(mCursor.getString(9));
				obj.setFacebookName(mCursor.getString(10));
				obj.setFacebookImg(mCursor.getString(11));
			}
			mCursor.close();
			_db.close();
		} catch (Exception e) {
		}
		return obj;
	}

	public boolean checkWifi(String strBSSID) {
		boolean result = false;
		try {
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			// Fetches every row and compares column 3 in Java; a row with a null BSSID throws
			// NullPointerException, which the catch turns into false even if a later row would
			// match.
			Cursor mCursor = _db.query(_tblname, null, null, null, null, null,
					null);
			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					String oldBSSID = mCursor.getString(3);
					if (oldBSSID.equals(strBSSID)) {
						result = true;
						break;
					}
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			_db.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public ArrayList<ObjectWifi> getListWifiSaveAll() {
		ArrayList<ObjectWifi> listObject = new ArrayList<ObjectWifi>();
		try {
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			Cursor mCursor = _db.query(_tblname, null, null, null, null, null,
					null);
			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					ObjectWifi obj = new ObjectWifi();
					obj.setWifiSSID(mCursor.getString(1));
					obj.setWifiPassword(mCursor.getString(2));
					obj.setWifiBSSID(mCursor.getString(3));
					obj.setEmail(mCursor.getString(4));
					obj.setLat(mCursor.getString(5));
					obj.setLng(mCursor.getString(6));
					obj.setStatusConnect(mCursor.getString(7));
					obj.setTypeWifi(mCursor.getString(8));
					
					obj.setFacebookId(mCursor.getString(9));
					obj.setFacebookName(mCursor.getString(10));
					obj.setFacebookImg(mCursor.getString(11));

					listObject.add(obj);

				} while (mCursor.moveToNext());
			}

			mCursor.close();
			_db.close();
		} catch (Exception e) {
			// Clearing makes any failure return an empty list rather than the rows read before it.
			listObject.clear();
		}
		return listObject;
	}

	public int getCount() {
		int count = 0;
		try {
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			// Counts by loading all rows into a cursor; on any failure before getCount the result
			// stays 0, which add then treats as room to insert.
			Cursor mCursor = _db.query(_tblname, null, null, null, null, null,
					null);
			if (mCursor != null) {
				count = mCursor.getCount();
			}
			mCursor.close();
			_db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
