/*
 * Static helpers mirror the issue cache for the publication table: each call locks on
 * SQLAdapter.getSyncObject(), opens a new SQLAdapter, runs one insert, update, delete or query,
 * and closes the database and helper before leaving. insertOrUpdate tries an update first and
 * inserts only when no row had the id, all inside one lock. Reads rebuild Publication objects from
 * column positions 0 to 6, which must stay in step with the create statement in
 * SQLAdapter.onCreate and with the keys written here.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnenia.cedarkiosk.data.entities.Publication;

import java.util.ArrayList;

public class PublicationCacheProvider {

	/**
	 * Adds a row even if one with this id already exists, since the table declares no key.
	 */
	public static boolean insert(Context context, Publication publication) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();

			ContentValues contentValues;
			contentValues = new ContentValues();
			contentValues.put("id",
					publication.getId());
			contentValues.put("name",
					publication.getName());
			contentValues.put("image",
					publication.getImage());
			contentValues.put("issuePrice",
					publication.getIssuePrice());
			contentValues.put("currency",
					publication.getCurrency());
			contentValues.put("issueType",
					publication.getIssueType());
			// The boolean is bound as 1 or 0 in the INTEGER column, which the selects turn back
			// into a boolean with getInt(6) == 1.
			contentValues.put(
					"allowIssuePurchase",
					publication.isIssuePurchaseAllowed());

			long insertId = database.insert(
					"publication", null, contentValues);
			// SQLite row ids start at 1 and insert returns -1 on failure, so this test accepts the
			// same outcomes as a greater-than -1 test.
			boolean result = insertId > 0;
			database.close();
			sqlAdapter.close();

			return result;
		}
	}

	/**
	 * Overwrites every column but id on matching rows; returns false when no row has
	 * publication.getId().
	 */
	public static boolean update(Context context, Publication publication) {
		synchronized (SQLAdapter.getSyncObject()) {
			boolean result = true;
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();

			ContentValues contentValues;
			contentValues = new ContentValues();
			contentValues.put("name",
					publication.getName());
			contentValues.put("image",
					publication.getImage());
			contentValues.put("issuePrice",
					publication.getIssuePrice());
			contentValues.put("currency",
					publication.getCurrency());
			contentValues.put("issueType",
					publication.getIssueType());
			contentValues.put(
					"allowIssuePurchase",
					publication.isIssuePurchaseAllowed());

			String[] args = new String[] { String.valueOf(publication
					.getId()) };
			// true only when an existing row was changed
			result &= database.update("publication",
					contentValues, "id=?",
					args) > 0;
			database.close();
			sqlAdapter.close();

			return result;
		}
	}

	public static boolean insertOrUpdate(Context context,
			Publication publication) {
		// One lock over both steps, so two callers cannot both miss the update and insert.
		synchronized (SQLAdapter.getSyncObject()) {
			boolean result = false;
			// The nested call takes the same monitor again, which Java allows for the thread
			// already holding it.
			result = update(context, publication);

			// Reached when the update matched no row, so the publication is added as new.
			if (!result) {
				result = insert(context, publication);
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
			// Any row count, zero included, passes the check, so a missing id still reports true.
			result &= database.delete("publication",
					"id=?", args) > -1;
			database.close();
			sqlAdapter.close();
			return result;
		}
	}

	/**
	 * A null where clause removes all publication rows.
	 */
	public static boolean clean(Context context) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			boolean result = true;
			result &= database.delete("publication",
					null, null) > -1;
			database.close();
			sqlAdapter.close();
			return result;
		}
	}

	/**
	 * Returns null when the id is absent; with duplicate rows the loop keeps overwriting
	 * publication, so the last one read is returned.
	 */
	public static Publication select(Context context, long id) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();
			Publication publication = null;
			Cursor cursor;
			String[] args = new String[] { String.valueOf(id) };

			cursor = database.query("publication",
					null, "id=?", args,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						publication = new Publication();
						publication.setId(cursor.getLong(0));
						publication.setName(cursor.getString(1));
						publication.setImage(cursor.getString(2));
						// issuePrice is REAL in the schema but read as float, so a stored 4.99
						// comes back as the nearest float value.
						publication.setIssuePrice(cursor.getFloat(3));
						publication.setCurrency(cursor.getString(4));
						publication.setIssueType(cursor.getInt(5));
						publication.setAllowIssuePurchase(cursor.getInt(6) == 1);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			database.close();
			sqlAdapter.close();
			return publication;
		}
	}

	/**
	 * Builds one Publication per row in cursor order; an empty table yields an empty list.
	 */
	public static ArrayList<Publication> select(Context context) {
		synchronized (SQLAdapter.getSyncObject()) {
			SQLAdapter sqlAdapter = new SQLAdapter(context);
			SQLiteDatabase database = sqlAdapter.getWritableDatabase();

			ArrayList<Publication> publications = new ArrayList<Publication>();

			Cursor cursor;
			cursor = database.query("publication",
					null, null, null, null, null, null);
			Publication publication = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						publication = new Publication();
						publication.setId(cursor.getLong(0));
						publication.setName(cursor.getString(1));
						publication.setImage(cursor.getString(2));
						publication.setIssuePrice(cursor.getFloat(3));
						publication.setCurrency(cursor.getString(4));
						publication.setIssueType(cursor.getInt(5));
						publication.setAllowIssuePurchase(cursor.getInt(6) == 1);
						publications.add(publication);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			database.close();
			sqlAdapter.close();
			return publications;
		}
	}
}
