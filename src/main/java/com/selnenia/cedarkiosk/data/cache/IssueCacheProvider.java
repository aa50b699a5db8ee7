/*
 * Static helpers keep a local SQLite copy of issues in the issue table, one row per issue tagged
 * with its publication id. Every method takes the lock from SQLAdapter.getSyncObject(), opens a
 * fresh SQLAdapter and writable database, runs one statement, then closes both before returning,
 * so no connection outlives a call. insertOrUpdate chains update and insert under that same lock.
 * Both select overloads map cursor columns by position, so they depend on the column order
 * SQLAdapter.onCreate declares.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnenia.cedarkiosk.data.entities.Issue;

import java.util.ArrayList;

public class IssueCacheProvider {

	/**
	 * Appends a row without checking for an existing id; the issue table declares no key, so
	 * calling this twice for one issue leaves two rows. Returns true when SQLite hands back a row
	 * id rather than -1.
	 */
	public static boolean insert(Context context, long publicationId,
			Issue issue) {
		synchronized (SQLAdapter.getSyncObject()) {
			boolean result = true;
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();

			ContentValues contentValues;
			contentValues = new ContentValues();
			contentValues.put("id", issue.getId());
			contentValues.put("publicationId",
					publicationId);
			contentValues.put("name", issue.getName());
			contentValues.put("number",
					issue.getNumber());
			contentValues.put("image",
					issue.getImage());
			contentValues.put("link", issue.getLink());
			contentValues.put("desc",
					issue.getDesc());
			contentValues.put("datePublished",
					issue.getDatePublished());
			result &= database.insert("issue", null,
					contentValues) > -1;

			database.close();
			sqlAdapter.close();
			return result;
		}
	}

	/**
	 * Rewrites every column except id and publicationId on rows matching issue.getId(), so the
	 * publication an issue belongs to stays as first inserted.
	 */
	public static boolean update(Context context, Issue issue) {
		synchronized (SQLAdapter.getSyncObject()) {
			boolean result = true;
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			ContentValues contentValues;

			contentValues = new ContentValues();
			contentValues.put("name", issue.getName());
			contentValues.put("number",
					issue.getNumber());
			contentValues.put("image",
					issue.getImage());
			contentValues.put("link", issue.getLink());
			contentValues.put("desc",
					issue.getDesc());
			contentValues.put("datePublished",
					issue.getDatePublished());
			String[] args = new String[] { String.valueOf(issue.getId()) };
			// true only when an existing row was changed
			result &= database.update("issue",
					contentValues, "id=?",
					args) > 0;

			database.close();
			sqlAdapter.close();

			return result;
		}
	}

	public static boolean insertOrUpdate(Context context, long publicationId,
			Issue issue) {
		// One lock over both steps, so two callers cannot both miss the update and insert.
		synchronized (SQLAdapter.getSyncObject()) {
			boolean result = false;
			// Java monitors are reentrant, so update and insert can take the lock again while it
			// is held here.
			result = update(context, issue);

			// False means no row had this id, so a new row is added under publicationId.
			if (!result) {
				result = insert(context, publicationId, issue);
			}
			return result;
		}
	}

	public static boolean delete(Context context, long id) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			boolean result = true;
			String[] args = new String[] { String.valueOf(id) };
			// Any row count, zero included, passes the check, so deleting an id that is not cached
			// still reports true.
			result &= database.delete("issue",
					"id=?", args) > -1;
			database.close();
			sqlAdapter.close();
			return result;
		}
	}

	/**
	 * Empties the issue table; a null where clause matches all rows.
	 */
	public static boolean clean(Context context) {
		synchronized (SQLAdapter.getSyncObject()) {

			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			boolean result = true;
			result &= database.delete(
					"issue", null, null) > -1;
			database.close();
			sqlAdapter.close();
			return result;
		}
	}

	/**
	 * Returns null when no row matches. If several rows share the id, each pass replaces issue, so
	 * the last row the cursor yields wins.
	 */
	public static Issue select(Context context, long id) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			// A writable handle is opened even for reads; opening it also lets SQLiteOpenHelper
			// run onCreate or onUpgrade on first use.
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			Issue issue = null;
			Cursor cursor;
			String[] args = new String[] { String.valueOf(id) };

			cursor = database.query("issue", null,
					"id=?", args, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						issue = new Issue();
						// The null projection returns columns in onCreate order, so index 1 is
						// publicationId, which Issue has no field for and is skipped.
						issue.setId(cursor.getLong(0));
						issue.setName(cursor.getString(2));
						issue.setNumber(cursor.getString(3));
						issue.setImage(cursor.getString(4));
						issue.setLink(cursor.getString(5));
						issue.setDesc(cursor.getString(6));
						issue.setDatePublished(cursor.getString(7));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();

			database.close();
			sqlAdapter.close();
			return issue;
		}
	}

	/**
	 * Builds one Issue per row in cursor order; an empty table gives an empty list rather than
	 * null.
	 */
	public static ArrayList<Issue> select(Context context) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();

			ArrayList<Issue> issues = new ArrayList<Issue>();

			Cursor cursor;
			cursor = database.query("issue", null,
					null, null, null, null, null);
			Issue issue = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						issue = new Issue();
						issue.setId(cursor.getLong(0));
						issue.setName(cursor.getString(2));
						issue.setNumber(cursor.getString(3));
						issue.setImage(cursor.getString(4));
						issue.setLink(cursor.getString(5));
						issue.setDesc(cursor.getString(6));
						issue.setDatePublished(cursor.getString(7));
						issues.add(issue);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			database.close();
			sqlAdapter.close();
			return issues;
		}
	}
}
