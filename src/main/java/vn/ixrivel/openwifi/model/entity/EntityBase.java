/*
 * Base for table-backed stores: a subclass names its table and implements the object-level CRUD
 * methods, typically by turning an object into ContentValues and calling the helpers here. Each
 * helper opens a writable database from the DatabaseHandler built in the constructor, runs one
 * insert, update or delete on _tblname, and closes it, so no connection stays open between calls.
 */
package vn.ixrivel.openwifi.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.ixrivel.openwifi.model.handler.DatabaseHandler;
import vn.ixrivel.openwifi.model.object.BaseObject;

public abstract class EntityBase {

	public abstract BaseObject getById(String id);
	public abstract ArrayList<BaseObject> getAll();
	
	public abstract long add(BaseObject _obj);
	public abstract boolean update(BaseObject _obj);
	public abstract int delete(BaseObject _obj);
	protected String _tblname;
	protected Context _context;
	protected SQLiteDatabase _db;
	/**
	 * Using DatabaseHandler
	 */
	public DatabaseHandler _dbhandler;

	public EntityBase(String tblName, Context mContext) {
		this._tblname = tblName;
		this._dbhandler = new DatabaseHandler(mContext);
		this._context = mContext;
	}

	public long add(ContentValues values) {
		long id = -1;
		try {
			// Dropping the old reference does not close it; the fresh handle from
			// getWritableDatabase is used for this call only.
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			id = _db.insert(_tblname, null, values);
			_db.close();
		} catch (Exception e) {
		}
		// Returns the new row id, or -1 when insert reports an error or an exception is swallowed
		// by the empty catch.
		return id;
	}

	public ArrayList<BaseObject> search() {
		ArrayList<BaseObject> _list = new ArrayList<BaseObject>();
		// Always an empty list; nothing is queried.
		return _list;
	}

	public boolean update(ContentValues values, String where, String[] whereArgs) {
		boolean result = false;

		try {
			if (_db != null) {
				_db = null;
			}
			_db = _dbhandler.getWritableDatabase();
			_db.update(_tblname, values, where, whereArgs);
			_db.close();
			// Reached whenever no exception occurs, so true is returned even if the where clause
			// matched zero rows.
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}

	public int delete(String where, String[] whereArgs) {
		int rs = -1;
		if (_db != null) {
			_db = null;
		}
		// Unlike add and update, exceptions here propagate to the caller; the return is the number
		// of rows deleted.
		_db = _dbhandler.getWritableDatabase();
		rs = _db.delete(_tblname, where, whereArgs);
		_db.close();
		return rs;
	}
}
