/*
 * Maps a purchasable package from the server's JSON through Gson, and carries it across Android
 * components as a Parcelable. A package holds prices, issue and subscription allowances, the
 * remaining counts, and two lists of PackageIssue entries. The remaining-count getters fall back
 * to the package's totals when the server sent no remaining value. Parcel reading and writing must
 * keep one shared field order. Nullable fields and the two lists are each preceded by a presence
 * byte.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Package implements Parcelable {

    @SerializedName("Identity")
    private long id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Duration")
    private int duration;

    @SerializedName("Price")
    private float price;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("NbIssuePurchases")
    private int nbIssuePurchases;

    @SerializedName("NbSubscriptions")
    private int nbSubscriptions;

    @SerializedName("AppleProductID")
    private String appleProductId;

    /**
     * Kept as a raw integer. isPurchased turns it into a boolean.
     */
    @SerializedName("Purchased")
    private Integer purchased;

    @SerializedName("PurchasedPackageID")
    private Long purchasedPackageId;

    /**
     * These three counters are boxed so that a missing key stays null. Two of them then fall back
     * to totals in their getters.
     */
    @SerializedName("RemainingDuration")
    private Integer remainingDuration;

    @SerializedName("RemainingIssuePurchases")
    private Integer remainingIssuePurchases;

    @SerializedName("RemainingSubscriptions")
    private Integer remainingSubscriptions;

    /**
     * Either list may be null when the key is absent. The parcel code keeps null distinct from an
     * empty list.
     */
    @SerializedName("SingleIssuePurchases")
    private ArrayList<PackageIssue> singleIssuePurchases;

    @SerializedName("SubscriptionIssue")
    private ArrayList<PackageIssue> subscriptionIssues;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getNbIssuePurchases() {
        return nbIssuePurchases;
    }

    public void setNbIssuePurchases(int nbIssuePurchases) {
        this.nbIssuePurchases = nbIssuePurchases;
    }

    public int getNbSubscriptions() {
        return nbSubscriptions;
    }

    public void setNbSubscriptions(int nbSubscriptions) {
        this.nbSubscriptions = nbSubscriptions;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    /**
     * Any non-zero value counts as purchased, so 2 or -1 give true. Null and 0 give false.
     */
    public boolean isPurchased() {
        return purchased != null && purchased != 0;
    }

    public void setPurchased(Integer purchased) {
        this.purchased = purchased;
    }

    public Long getPurchasedPackageId() {
        return purchasedPackageId;
    }

    public void setPurchasedPackageId(Long purchasedPackageId) {
        this.purchasedPackageId = purchasedPackageId;
    }

    /**
     * Unlike the two counters below, this returns the raw value with no fallback, so it can be
     * null.
     */
    public Integer getRemainingDuration() {
        return remainingDuration;
    }

    public void setRemainingDuration(Integer remainingDuration) {
        this.remainingDuration = remainingDuration;
    }

    /**
     * Falls back to the total allowance when the server sent no remaining count. For example, with
     * nbIssuePurchases 5, a null remaining count gives 5, and a remaining count of 2 gives 2.
     */
    public int getRemainingIssuePurchases() {
        return remainingIssuePurchases == null ? nbIssuePurchases : remainingIssuePurchases;
    }

    /**
     * Takes a primitive, so once this is called the field can no longer be set back to null
     * through this setter. After that, the fallback to nbIssuePurchases no longer applies.
     */
    public void setRemainingIssuePurchases(int remainingIssuePurchases) {
        this.remainingIssuePurchases = remainingIssuePurchases;
    }

    public Integer getRemainingSubscriptions() {
        // Declared as Integer, but it never returns null. Both branches produce a value, and the
        // null branch uses the primitive nbSubscriptions.
        return remainingSubscriptions == null ? nbSubscriptions : remainingSubscriptions;
    }

    public void setRemainingSubscriptions(int remainingSubscriptions) {
        this.remainingSubscriptions = remainingSubscriptions;
    }

    public ArrayList<PackageIssue> getSingleIssuePurchases() {
        return singleIssuePurchases;
    }

    public void setSingleIssuePurchases(ArrayList<PackageIssue> singleIssuePurchases) {
        this.singleIssuePurchases = singleIssuePurchases;
    }

    public ArrayList<PackageIssue> getSubscriptionIssues() {
        return subscriptionIssues;
    }

    public void setSubscriptionIssues(ArrayList<PackageIssue> subscriptionIssues) {
        this.subscriptionIssues = subscriptionIssues;
    }

    public Package() {
    }

    /**
     * Reads the primitive fields and strings first, with no markers. Next come the five nullable
     * numbers, each behind a 0/non-zero presence byte, and then the two lists. The order must
     * match writeToParcel exactly.
     */
    protected Package(Parcel in) {
        id = in.readLong();
        name = in.readString();
        duration = in.readInt();
        price = in.readFloat();
        currency = in.readString();
        nbIssuePurchases = in.readInt();
        nbSubscriptions = in.readInt();
        appleProductId = in.readString();
        if (in.readByte() == 0) {
            purchased = null;
        } else {
            purchased = in.readInt();
        }
        if (in.readByte() == 0) {
            purchasedPackageId = null;
        } else {
            purchasedPackageId = in.readLong();
        }
        if (in.readByte() == 0) {
            remainingDuration = null;
        } else {
            remainingDuration = in.readInt();
        }
        if (in.readByte() == 0) {
            remainingIssuePurchases = null;
        } else {
            remainingIssuePurchases = in.readInt();
        }
        if (in.readByte() == 0) {
            remainingSubscriptions = null;
        } else {
            remainingSubscriptions = in.readInt();
        }
        // A flag of 0x01 means a list follows. readList fills the new list and uses PackageIssue's
        // class loader so the nested parcelable entries can be resolved. An empty list written
        // with flag 1 comes back empty, not null.
        if (in.readByte() == 0x01) {
            singleIssuePurchases = new ArrayList<>();
            in.readList(singleIssuePurchases, PackageIssue.class.getClassLoader());
        } else {
            singleIssuePurchases = null;
        }
        if (in.readByte() == 0x01) {
            subscriptionIssues = new ArrayList<>();
            in.readList(subscriptionIssues, PackageIssue.class.getClassLoader());
        } else {
            subscriptionIssues = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor's read order field by field. Adding a field means adding it at
        // the same position in both methods.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeFloat(price);
        dest.writeString(currency);
        dest.writeInt(nbIssuePurchases);
        dest.writeInt(nbSubscriptions);
        dest.writeString(appleProductId);
        if (purchased == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(purchased);
        }
        if (purchasedPackageId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(purchasedPackageId);
        }
        if (remainingDuration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(remainingDuration);
        }
        if (remainingIssuePurchases == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(remainingIssuePurchases);
        }
        if (remainingSubscriptions == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(remainingSubscriptions);
        }
        // A null list writes only the 0 flag and no list data. That matches the else branch in the
        // constructor.
        if (singleIssuePurchases == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(singleIssuePurchases);
        }
        if (subscriptionIssues == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(subscriptionIssues);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Package> CREATOR = new Parcelable.Creator<Package>() {
        @Override
        public Package createFromParcel(Parcel in) {
            return new Package(in);
        }

        @Override
        public Package[] newArray(int size) {
            return new Package[size];
        }
    };

}
