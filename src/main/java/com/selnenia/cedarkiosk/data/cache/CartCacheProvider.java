/*
 * Stores the shopping cart in three SQLite tables: cart_publication, cart_issue and
 * cart_subscription. Every database method opens a fresh SQLAdapter, takes its writable database,
 * runs one statement and closes both inside a block synchronized on SQLAdapter.getSyncObject().
 * The public methods are built from the private row helpers. insertItem writes the publication,
 * then the issue, then the subscription, updating each row first and inserting it only if missing.
 * deleteItem removes an issue's rows and drops the publication once no issue refers to it.
 * selectAll rebuilds CartIssue objects by looking up each issue's publication and subscription,
 * and counts and membership checks query only cart_issue.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnenia.cedarkiosk.data.cache.object.CartIssue;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.Subscription;

import java.util.ArrayList;

public class CartCacheProvider {

    /**
     * Inserts a row keyed by the publication's own id. SQLiteDatabase.insert reports a failure,
     * such as a duplicate id, as -1, so that case returns false.
     */
    private static boolean insertPublication(Context context, Publication publication) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", publication.getId());
            values.put("name", publication.getName());
            values.put("image", publication.getImage());
            values.put("issuePrice", publication.getIssuePrice());
            values.put("currency", publication.getCurrency());
            values.put("issueType", publication.getIssueType());
            // ContentValues stores the boolean, which SQLite keeps as 1 or 0; selectPublication
            // turns it back into a boolean by comparing it with 1.
            values.put("allowIssuePurchase", publication.isIssuePurchaseAllowed());

            long rowId = database.insert("cart_publication", null, values);
            database.close();
            mySQLAdapter.close();
            return rowId > 0;
        }
    }

    /**
     * Rewrites every column except id on the row with a matching id. It returns false when no row
     * matches, and insertOrUpdatePublication takes that as the signal to insert.
     */
    private static boolean updatePublication(Context context, Publication publication) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("name", publication.getName());
            values.put("image", publication.getImage());
            values.put("issuePrice", publication.getIssuePrice());
            values.put("currency", publication.getCurrency());
            values.put("issueType", publication.getIssueType());
            values.put("allowIssuePurchase", publication.isIssuePurchaseAllowed());

            String where = "id=?";
            String[] args = {String.valueOf(publication.getId())};
            long count = database.update("cart_publication", values, where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Update is tried first, so an existing row is overwritten and only a missing one is inserted.
     * Each of the two calls takes and releases the sync lock on its own.
     */
    private static boolean insertOrUpdatePublication(Context context, Publication publication) {
        boolean result = updatePublication(context, publication);
        if (!result) {
            result = insertPublication(context, publication);
        }
        return result;
    }

    /**
     * Removes the row with this publication id and returns true when at least one row was deleted.
     */
    private static boolean deletePublication(Context context, long pubId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            String where = "id=?";
            String[] args = {String.valueOf(pubId)};
            long count = database.delete("cart_publication", where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * A null where clause deletes every row, and delete returns the number removed. The result is
     * therefore false when the table was already empty.
     */
    private static boolean cleanPublications(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            long count = database.delete("cart_publication", null, null);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * publicationId is stored beside the issue so that getIssuesCountByPubId and selectAll can
     * link the issue back to its publication row.
     */
    private static boolean insertIssue(Context context, long publicationId, Issue issue) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", issue.getId());
            values.put("publicationId", publicationId);
            values.put("name", issue.getName());
            values.put("number", issue.getNumber());
            values.put("image", issue.getImage());
            values.put("link", issue.getLink());
            values.put("desc", issue.getDesc());
            values.put("datePublished", issue.getDatePublished());

            long rowId = database.insert("cart_issue", null, values);
            database.close();
            mySQLAdapter.close();
            return rowId > 0;
        }
    }

    /**
     * publicationId is not in the values, so an issue already in the cart keeps the publication it
     * was first stored with, even if insertItem passes another one.
     */
    private static boolean updateIssue(Context context, Issue issue) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("name", issue.getName());
            values.put("number", issue.getNumber());
            values.put("image", issue.getImage());
            values.put("link", issue.getLink());
            values.put("desc", issue.getDesc());
            values.put("datePublished", issue.getDatePublished());

            String where = "id=?";
            String[] args = {String.valueOf(issue.getId())};
            long count = database.update("cart_issue", values, where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Uses the same update-then-insert order as insertOrUpdatePublication; publicationId is
     * written only on the insert path.
     */
    private static boolean insertOrUpdateIssue(Context context, long publicationId, Issue issue) {
        boolean result = updateIssue(context, issue);
        if (!result) {
            result = insertIssue(context, publicationId, issue);
        }
        return result;
    }

    /**
     * Removes only the issue row itself; its subscription is removed separately by
     * deleteSubscription.
     */
    private static boolean deleteIssue(Context context, long issueId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            String where = "id=?";
            String[] args = {String.valueOf(issueId)};
            long count = database.delete("cart_issue", where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Returns true only if cart_issue had at least one row to delete.
     */
    private static boolean cleanIssues(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            long count = database.delete("cart_issue", null, null);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * The row is keyed by the subscription's own id and linked to an issue through issueId, which
     * is the column selectSubscription and deleteSubscription search on.
     */
    private static boolean insertSubscription(Context context, long issueId, Subscription subscription) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", subscription.getId());
            values.put("issueId", issueId);
            values.put("duration", subscription.getDuration());
            values.put("price", subscription.getPrice());

            long rowId = database.insert("cart_subscription", null, values);
            database.close();
            mySQLAdapter.close();
            return rowId > 0;
        }
    }

    /**
     * Matches on the subscription id and leaves the stored issueId as it was.
     */
    private static boolean updateSubscription(Context context, Subscription subscription) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("duration", subscription.getDuration());
            values.put("price", subscription.getPrice());

            String where = "id=?";
            String[] args = {String.valueOf(subscription.getId())};
            long count = database.update("cart_subscription", values, where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * issueId is written only when no row with the subscription's id exists yet; an update keeps
     * the issue link already stored.
     */
    private static boolean insertOrUpdateSubscription(Context context, long issueId, Subscription subscription) {
        boolean result = updateSubscription(context, subscription);
        if (!result) {
            result = insertSubscription(context, issueId, subscription);
        }
        return result;
    }

    /**
     * Unlike the other deletes, this matches on issueId, so it removes every subscription row
     * attached to the issue, and none for other issues.
     */
    private static boolean deleteSubscription(Context context, long issueId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            String where = "issueId=?";
            String[] args = {String.valueOf(issueId)};
            long count = database.delete("cart_subscription", where, args);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Returns true only if cart_subscription had rows to delete.
     */
    private static boolean cleanSubscriptions(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            long count = database.delete("cart_subscription", null, null);
            database.close();
            mySQLAdapter.close();
            return count > 0;
        }
    }

    /**
     * Returns false without writing anything when publication or issue is null. A false result
     * from the publication step skips the issue step, so that failure can leave no issue row
     * behind.
     */
    public static boolean insertItem(Context context, Publication publication, Issue issue, Subscription subscription) {
        boolean result = false;
        if (publication != null && issue != null) {
            result = insertOrUpdatePublication(context, publication);
            if (result) {
                result = insertOrUpdateIssue(context, publication.getId(), issue);
            }

            // The subscription is stored only after the issue row succeeds, and then the return
            // value reflects the subscription whenever one is given.
            if (result && subscription != null)
                result = insertOrUpdateSubscription(context, issue.getId(), subscription);
        }

        return result;
    }

    /**
     * Both deletes run whatever their results, and the results are ORed. For example, no
     * subscription (false) and the issue removed (true) give true. If that issue was the
     * publication's last one, the publication delete is ANDed in, so the call then returns true
     * only if that row was also removed.
     */
    public static boolean deleteItem(Context context, long pubId, long issueId) {
        boolean result = deleteSubscription(context, issueId);
        result |= deleteIssue(context, issueId);

        // The count is taken after the issue delete, so zero means no remaining cart issue refers
        // to this publication.
        int iCount = getIssuesCountByPubId(context, pubId);
        if (iCount == 0)
            result &= deletePublication(context, pubId);

        return result;
    }

    /**
     * Every clean runs even after an earlier one returns true, and the result is true when at
     * least one of the three tables had rows.
     */
    public static boolean cleanItems(Context context) {
        boolean result = cleanSubscriptions(context);
        result |= cleanIssues(context);
        result |= cleanPublications(context);

        return result;
    }

    /**
     * Counts by fetching all matching cart_issue rows and reading the cursor's row count.
     */
    private static int getIssuesCountByPubId(Context context, long pubId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();
            String where = "publicationId=?";
            String[] args = {String.valueOf(pubId)};
            Cursor cursor = database.query("cart_issue", null, where, args, null, null, null);
            int iCount = cursor.getCount();
            cursor.close();
            database.close();
            mySQLAdapter.close();

            return iCount;
        }
    }

    /**
     * An issue counts as in the cart when a cart_issue row carries its id; the publication and
     * subscription tables are not checked.
     */
    public static boolean isAddedToCart(Context context, long issueId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();
            String where = "id=?";
            String[] args = {String.valueOf(issueId)};
            Cursor cursor = database.query("cart_issue", null, where, args, null, null, null);
            int iCount = cursor.getCount();
            cursor.close();
            database.close();
            mySQLAdapter.close();
            return iCount > 0;
        }
    }

    /**
     * Returns null when no row matches. Each pass of the loop replaces publication, so if several
     * rows matched, the last one read would be returned.
     */
    private static Publication selectPublication(Context context, long pubId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            Publication publication = null;
            String where = "id=?";
            String[] args = {String.valueOf(pubId)};

            Cursor cursor = database.query("cart_publication", null, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    publication = new Publication();
                    // Columns are read by position, so indexes 0 to 6 must follow the column order
                    // of cart_publication.
                    publication.setId(cursor.getLong(0));
                    publication.setName(cursor.getString(1));
                    publication.setImage(cursor.getString(2));
                    publication.setIssuePrice(cursor.getFloat(3));
                    publication.setCurrency(cursor.getString(4));
                    publication.setIssueType(cursor.getInt(5));
                    // The flag is true only when the stored integer is exactly 1.
                    publication.setAllowIssuePurchase(cursor.getInt(6) == 1);
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();

            return publication;
        }
    }

    /**
     * Looks up by issueId and returns null when there is none; if several rows match, the last one
     * read is returned.
     */
    private static Subscription selectSubscription(Context context, long issueId) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            Subscription subscription = null;

            String where = "issueId=?";
            String[] args = {String.valueOf(issueId)};

            Cursor cursor = database.query("cart_subscription", null, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    subscription = new Subscription();
                    // Column 1 holds issueId and is skipped, so the returned Subscription has no
                    // issue link; the caller already knows the issue.
                    subscription.setId(cursor.getLong(0));
                    subscription.setDuration(cursor.getInt(2));
                    subscription.setPrice(cursor.getFloat(3));
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();

            return subscription;
        }
    }

    /**
     * Builds one CartIssue per cart_issue row, in the order the query returns them. An empty table
     * gives an empty list, not null.
     */
    public static ArrayList<CartIssue> selectAll(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();

            ArrayList<CartIssue> resultList = new ArrayList<>();
            Cursor cursor = database.query("cart_issue", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CartIssue issue = new CartIssue();
                    issue.setId(cursor.getLong(0));
                    // Column 1 is the publicationId written by insertIssue; it is kept only to
                    // fetch the publication below.
                    long publicationId = cursor.getLong(1);

                    issue.setName(cursor.getString(2));
                    issue.setNumber(cursor.getString(3));
                    issue.setImage(cursor.getString(4));
                    issue.setLink(cursor.getString(5));
                    issue.setDesc(cursor.getString(6));
                    issue.setDatePublished(cursor.getString(7));
                    // Every issue read from the cart is marked as not purchased and as added to
                    // the cart.
                    issue.setPurchased(0);
                    issue.setAddedToCart(true);
                    // These lookups run while this method still holds the sync lock and its open
                    // cursor. Java monitors are reentrant, so they take the same lock without
                    // blocking, and each opens its own adapter. The publication is null if its row
                    // no longer exists.
                    issue.setPublication(selectPublication(context, publicationId));
                    issue.setSubscription(selectSubscription(context, issue.getId()));
                    resultList.add(issue);
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
            mySQLAdapter.close();
            return resultList;
        }
    }

    /**
     * The cart size is the number of issue rows; a subscription attached to an issue does not add
     * to the count.
     */
    public static int getTotalCount(Context context) {
        synchronized (SQLAdapter.getSyncObject()) {
            SQLAdapter mySQLAdapter = new SQLAdapter(context);
            SQLiteDatabase database = mySQLAdapter.getWritableDatabase();
            Cursor cursor = database.query("cart_issue", null, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            database.close();
            mySQLAdapter.close();
            return count;
        }
    }
}
