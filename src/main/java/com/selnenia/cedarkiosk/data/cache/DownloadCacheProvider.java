/*
 * Keeps download records in the SQLite table download, where each row holds a download id, the
 * issue it belongs to, a status and a file path. Every method opens its own SQLAdapter and
 * writable database, runs one statement and closes both while synchronized on
 * SQLAdapter.getSyncObject(). Rows can be addressed either by download id or by issue id.
 * insertOrUpdate updates by download id first and inserts only when no row matched.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DownloadCacheProvider {

    /**
     * Stores the issueId argument, not entry.getIssueId(). It returns false when insert reports
     * -1, for example on a duplicate download id.
     */
    public static boolean insert(Context context, long issueId, DownloadEntry entry) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", entry.getDownloadId());
            values.put("issueId", issueId);
            values.put("status", entry.getDownloadStatus());
            values.put("filePath", entry.getFilePath());

            long rowId = database.insert("download", null, values);
            database.close();
            mySQLAdapter.close();
            return rowId > 0;
        }
    }

    /**
     * Keyed on the download id, and it rewrites issueId from the entry, so this call can move a
     * row to a different issue.
     */
    public static boolean updateByDownloadId(Context context, DownloadEntry entry) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("issueId", entry.getIssueId());
            values.put("status", entry.getDownloadStatus());
            values.put("filePath", entry.getFilePath());

            String where = "id=?";
            String[] args = {String.valueOf(entry.getDownloadId())};
            long count = database.update("download", values, where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Keyed on issueId, and it also rewrites the id column, giving every row for that issue the
     * entry's download id.
     */
    public static boolean updateByIssueId(Context context, DownloadEntry entry) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", entry.getDownloadId());
            values.put("status", entry.getDownloadStatus());
            values.put("filePath", entry.getFilePath());

            String where = "issueId=?";
            String[] args = {String.valueOf(entry.getIssueId())};
            long count = database.update("download", values, where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * The issueId argument is used only when no row has the entry's download id; on the update
     * path the entry's own issueId is written instead. When the two differ, the stored issue
     * depends on which path runs.
     */
    public static boolean insertOrUpdate(Context context, long issueId, DownloadEntry entry) {
        boolean result = updateByDownloadId(context, entry);
        if (!result) {
            result = insert(context, issueId, entry);
        }
        return result;
    }

    /**
     * Removes the row with this download id and returns false when none matched.
     */
    public static boolean delete(Context context, long downloadId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            String where = "id=?";
            String[] args = {String.valueOf(downloadId)};
            long count = database.delete("download", where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Deletes every row; the result is false when the table was already empty.
     */
    public static boolean clean(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            long count = database.delete("download", null, null);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Returns null when nothing matches. Columns are read by index 0 to 3 as id, issueId, status
     * and filePath, so the table's columns must be in that order.
     */
    public static DownloadEntry selectByDownloadId(Context context, long downloadId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            DownloadEntry entry = null;
            String where = "id=?";
            String[] args = {String.valueOf(downloadId)};

            Cursor cursor = database.query("download", null, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    entry = new DownloadEntry();
                    entry.setDownloadId(cursor.getLong(0));
                    entry.setIssueId(cursor.getLong(1));
                    entry.setDownloadStatus(cursor.getInt(2));
                    entry.setFilePath(cursor.getString(3));
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();
            return entry;
        }
    }

    /**
     * If an issue has several download rows, the loop returns the last one read.
     */
    public static DownloadEntry selectByIssueId(Context context, long issueId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            DownloadEntry entry = null;
            String where = "issueId=?";
            String[] args = {String.valueOf(issueId)};

            Cursor cursor = database.query("download", null, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    entry = new DownloadEntry();
                    entry.setDownloadId(cursor.getLong(0));
                    entry.setIssueId(cursor.getLong(1));
                    entry.setDownloadStatus(cursor.getInt(2));
                    entry.setFilePath(cursor.getString(3));
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();

            return entry;
        }
    }

    /**
     * Returns every download row, or an empty list when there are none.
     */
    public static ArrayList<DownloadEntry> select(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ArrayList<DownloadEntry> resultList = new ArrayList<>();
            Cursor cursor = database.query("download", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadEntry entry = new DownloadEntry();
                    entry.setDownloadId(cursor.getLong(0));
                    entry.setIssueId(cursor.getLong(1));
                    entry.setDownloadStatus(cursor.getInt(2));
                    entry.setFilePath(cursor.getString(3));
                    resultList.add(entry);
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();
            return resultList;
        }
    }
}
