// Stand-in for the rewards SDK's store of unfinished transactions, in SQLite.
package com.beltetor.sdk.comm.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBTransactions extends SQLiteOpenHelper {
	private static final String TABLE = "transactions";

	public DBTransactions(Context context) {
		super(context, "rewards_transactions.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data TEXT NOT NULL, created INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long getRecordCount() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}

	public void insert(String id, String data) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("data", data);
		values.put("created", System.currentTimeMillis());
		getWritableDatabase().insertOrThrow(TABLE, null, values);
	}

	/** The stored data of a transaction, or null when there is none. */
	public String getData(String id) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "data" }, "id = ?", new String[] { id }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The ids of all stored transactions, oldest first. */
	public List<String> getIds() {
		List<String> ids = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id" }, null, null, null, null, "created");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	public void delete(String id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
	}
}
