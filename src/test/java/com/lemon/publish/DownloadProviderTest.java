/*
 * Robolectric test of the content provider behind the RECORDS URI, driven only through the
 * application's ContentResolver. It inserts, queries, updates and deletes rows on RECORDS and
 * sends the same calls to OTHER, expecting OTHER to return null from query and to leave the stored
 * rows unchanged.
 */
package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
	static final Uri RECORDS = Uri.parse("content://jddanjimajiangd/jddanjimajiangd");
	static final Uri OTHER = Uri.parse("content://jddanjimajiangd/other");

	static ContentValues record(String url, int size) {
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("path", "/sdcard/download_test/" + size);
		v.put("size", size);
		return v;
	}

	/**
	 * The cursor is closed by try-with-resources; a null cursor from the provider would throw
	 * NullPointerException here.
	 */
	static int count(ContentResolver resolver, String selection, String... args) {
		try (Cursor c = resolver.query(RECORDS, null, selection, args, null)) {
			return c.getCount();
		}
	}

	@Test
	public void recordsAreInsertedQueriedUpdatedAndDeleted() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(RECORDS, record("http://localhost/a", 10));
		resolver.insert(RECORDS, record("http://localhost/b", 20));
		// Expected to store nothing, so the count below is 2, not 3.
		resolver.insert(OTHER, record("http://localhost/c", 30));
		assertEquals(2, count(resolver, null));
		assertNull(resolver.query(OTHER, null, null, null, null));

		resolver.update(RECORDS, record("http://localhost/b", 25), "url = ?", new String[] { "http://localhost/b" });
		// Had this reached the rows, its null selection would set every size to 99; the check
		// below expects none.
		resolver.update(OTHER, record("http://localhost/a", 99), null, null);
		assertEquals(1, count(resolver, "size = ?", "25"));
		assertEquals(0, count(resolver, "size = ?", "99"));

		// An unfiltered delete that reached the rows would empty them; the later check expects row
		// b to survive.
		resolver.delete(OTHER, null, null);
		resolver.delete(RECORDS, "size = ?", new String[] { "10" });
		try (Cursor c = resolver.query(RECORDS, new String[] { "url", "size" }, null, null, null)) {
			// moveToFirst must run before reading values; index 0 is url and index 1 is size, in
			// projection order.
			c.moveToFirst();
			assertEquals(1, c.getCount());
			assertEquals("http://localhost/b", c.getString(0));
			assertEquals(25, c.getInt(1));
		}
	}
}
