/*
 * Describes one item the user wants to buy by its id, an ItemType code and, for a subscription,
 * the issue it was chosen from, and turns an array of such items into the JSON string sent to
 * payment. The Parcel form writes the three values in a fixed order that the Parcel constructor
 * reads back.
 */
package com.selnenia.cedarkiosk.data.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class PurchasableItem implements Parcelable {

    /**
     * ItemId,
     * ItemType,
     * MetaIssueId -> (in case of subscription only)
     * */
    private Long itemId;
    private Integer itemType;
    private Long metaIssueId;

    public PurchasableItem(Long itemId, Integer itemType, Long metaIssueId) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.metaIssueId = metaIssueId;
    }

    /**
     * Reads itemId, itemType and metaIssueId in the order writeToParcel writes them; changing the
     * order on one side alone shifts every later value.
     */
    protected PurchasableItem(Parcel in) {
        itemId = in.readLong();
        itemType = in.readInt();
        metaIssueId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<PurchasableItem> CREATOR = new Creator<PurchasableItem>() {
        @Override
        public PurchasableItem createFromParcel(Parcel in) {
            return new PurchasableItem(in);
        }

        @Override
        public PurchasableItem[] newArray(int size) {
            return new PurchasableItem[size];
        }
    };

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getMetaIssueId() {
        return metaIssueId;
    }

    public void setMetaIssueId(long metaIssueId) {
        this.metaIssueId = metaIssueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeInt(itemType);
        // Written as a value, so that an issue's null metaIssueId comes back null.
        dest.writeValue(metaIssueId);
    }


    /**
     * Gson names each JSON property after its field, so an entry looks like
     * {"itemId":40,"itemType":2,"metaIssueId":7}; by default Gson leaves out null fields, so an
     * issue with no metaIssueId carries only the first two.
     */
    public static String toJson(PurchasableItem... purchasableItems) {
        return new Gson().toJson(purchasableItems);
    }
}
