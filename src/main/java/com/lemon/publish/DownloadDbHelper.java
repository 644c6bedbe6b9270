/*
 * Opens the database file download.db at version 1 and, when the file is first created, builds its
 * single table of download records.
 */
package com.lemon.publish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库: one table of download records, named as DownloadProvider names it.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	public DownloadDbHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name comes from DownloadProvider, so both use one name; each row holds a url,
		// a path and a size.
		db.execSQL("CREATE TABLE " + DownloadProvider.tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
