/*
 * Exposes one SQLite table to other apps through a content provider, routing query, insert, update
 * and delete to that table. Every operation first checks the URI against a single pattern built
 * from authority and tableName. Unmatched URIs fall through: delete and update report 0 rows,
 * while insert and query return null. The database helper is created in onCreate and is used by
 * every later call.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {

    /**
     * Only match code 10 is registered, so any URI other than authority plus tableName gets
     * NO_MATCH.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper dbHelper;
	public static String authority="jddanjimajiangd";
	public static String tableName="jddanjimajiangd";
	
	static{
		// Match code 10 stands for the whole download table
		uriMatcher.addURI(authority, tableName, 10);
	}
    public DownloadProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	// The database is opened before the URI check, so even a rejected URI opens it.
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	if(uriMatcher.match(uri)==10)
    	return db.delete(tableName, selection, selectionArgs);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	if(uriMatcher.match(uri)==10)
    	{
    		// "_id" is the null-column hack, so an empty values set still inserts a row; insert
    		// returns -1 on failure, so only a non-negative id such as 5 yields a URI ending in
    		// /5.
    		long id = db.insert(tableName, "_id", values);
    		if (id >= 0) return ContentUris.withAppendedId(uri, id);
    	}
        return null;
    }
   
    @Override
    public boolean onCreate() {
    	// Every query and write dereferences dbHelper, so it must be assigned here first.
    	dbHelper=new DownloadDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	if(uriMatcher.match(uri)==10)
        return db.query(tableName, projection, selection, selectionArgs, null,null,sortOrder);
    	return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	if(uriMatcher.match(uri)==10)
    	return db.update(tableName, values , selection, selectionArgs);
        return 0;
    }

}
