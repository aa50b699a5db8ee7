/*
 * Opens the app's SQLite database named "data" at schema version 1 and defines its six tables:
 * publication and issue plus download, cart_publication, cart_issue and cart_subscription.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. The static sync object is the single lock the cache providers
 * synchronize on, since each of their calls opens its own adapter.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this makes onUpgrade run on the next open, which drops all six tables and so
	 * discards every cached row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static Object sync = new Object();

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a primary key, so ids may repeat; the column order here fixes the
		// cursor indexes the providers read.
		String query = "create table publication (id INTEGER, name TEXT, "
				+ "image TEXT, issuePrice REAL, currency TEXT, "
				+ "issueType INTEGER, allowIssuePurchase INTEGER);";
		db.execSQL(query);

		query = "create table issue (id INTEGER, publicationId INTEGER, "
				+ "name TEXT, number TEXT, image TEXT, link TEXT, "
				+ "desc TEXT, datePublished TEXT);";
		db.execSQL(query);

		query = "create table download (id INTEGER, issueId INTEGER, "
				+ "status INTEGER, filePath TEXT);";
		db.execSQL(query);

		query = "create table cart_publication (id INTEGER, name TEXT, "
				+ "image TEXT, issuePrice REAL, currency TEXT, "
				+ "issueType INTEGER, allowIssuePurchase INTEGER);";
		db.execSQL(query);

		query = "create table cart_issue (id INTEGER, publicationId INTEGER, "
				+ "name TEXT, number TEXT, image TEXT, link TEXT, "
				+ "desc TEXT, datePublished TEXT);";
		db.execSQL(query);

		query = "create table cart_subscription (id INTEGER, issueId INTEGER, "
				+ "duration INTEGER, price REAL);";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String query = "DROP TABLE IF EXISTS publication;";
		db.execSQL(query);

		query = "DROP TABLE IF EXISTS issue;";
		db.execSQL(query);

		query = "DROP TABLE IF EXISTS download;";
		db.execSQL(query);

		query = "DROP TABLE IF EXISTS cart_publication;";
		db.execSQL(query);

		query = "DROP TABLE IF EXISTS cart_issue;";
		db.execSQL(query);

		query = "DROP TABLE IF EXISTS cart_subscription;";
		db.execSQL(query);

		onCreate(db);

	}

	public SQLAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static Object getSyncObject() {
		return sync;
	}

}
