/*
 * Maps a server record describing an issue's package purchase state, read by Gson through the
 * SerializedName keys, and moves it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor share one field order, and each relies on the other keeping it. Every
 * field is a boxed type, so a key missing from the JSON stays null. The parcel format keeps that
 * null instead of turning it into zero or false.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IssuePackageInfo implements Parcelable {

    @SerializedName("PackageId")
    private Long packageId;

    @SerializedName("PurchasedPackageID")
    private Long purchasedPackageId;

    /**
     * Kept as the raw integer from JSON. Only isPackagePurchased gives it a meaning, so callers
     * never see the number.
     */
    @SerializedName("PackagePurchased")
    private Integer packagePurchased;

    /**
     * Boxed so that an absent key stays distinct from false. The parcel code keeps this third
     * state with a special marker byte.
     */
    @SerializedName("PackageIssuePurchase")
    private Boolean packageIssuePurchase;

    @SerializedName("PackageSubscriptionPurchase")
    private Boolean packageSubscriptionPurchase;

    @SerializedName("PackageSubscriptionId")
    private Integer packageSubscriptionId;

    @SerializedName("PackagePrice")
    private Float packagePrice;

    @SerializedName("PackageCurrency")
    private String packageCurrency;

    @SerializedName("PackageRemainingIssues")
    private Integer packageRemainingIssues;

    @SerializedName("PackageRemainingSubscriptions")
    private Integer packageRemainingSubscriptions;

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public Long getPurchasedPackageId() {
        return purchasedPackageId;
    }

    public void setPurchasedPackageId(Long purchasedPackageId) {
        this.purchasedPackageId = purchasedPackageId;
    }

    /**
     * Only an exact value of 1 counts as purchased. Null, 0 and any other number, such as 2, give
     * false. Package.isPurchased accepts any non-zero value instead.
     */
    public boolean isPackagePurchased() {
        return packagePurchased != null && packagePurchased == 1;
    }

    public void setPackagePurchased(Integer packagePurchased) {
        this.packagePurchased = packagePurchased;
    }

    public Boolean getPackageIssuePurchase() {
        return packageIssuePurchase;
    }

    public void setPackageIssuePurchase(Boolean packageIssuePurchase) {
        this.packageIssuePurchase = packageIssuePurchase;
    }

    public Boolean getPackageSubscriptionPurchase() {
        return packageSubscriptionPurchase;
    }

    public void setPackageSubscriptionPurchase(Boolean packageSubscriptionPurchase) {
        this.packageSubscriptionPurchase = packageSubscriptionPurchase;
    }

    public Integer getPackageSubscriptionId() {
        return packageSubscriptionId;
    }

    public void setPackageSubscriptionId(Integer packageSubscriptionId) {
        this.packageSubscriptionId = packageSubscriptionId;
    }

    public Float getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(Float packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getPackageCurrency() {
        return packageCurrency;
    }

    public void setPackageCurrency(String packageCurrency) {
        this.packageCurrency = packageCurrency;
    }

    public Integer getPackageRemainingIssues() {
        return packageRemainingIssues;
    }

    public void setPackageRemainingIssues(Integer packageRemainingIssues) {
        this.packageRemainingIssues = packageRemainingIssues;
    }

    public Integer getPackageRemainingSubscriptions() {
        return packageRemainingSubscriptions;
    }

    public void setPackageRemainingSubscriptions(Integer packageRemainingSubscriptions) {
        this.packageRemainingSubscriptions = packageRemainingSubscriptions;
    }

    public IssuePackageInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nullable number comes
     * after a presence byte: 0 means null, and any other value means a value follows. Reordering
     * or dropping a field in only one of the two methods misaligns every later read.
     */
    protected IssuePackageInfo(Parcel in) {
        if (in.readByte() == 0) {
            packageId = null;
        } else {
            packageId = in.readLong();
        }
        if (in.readByte() == 0) {
            purchasedPackageId = null;
        } else {
            purchasedPackageId = in.readLong();
        }
        if (in.readByte() == 0) {
            packagePurchased = null;
        } else {
            packagePurchased = in.readInt();
        }
        // Booleans take one byte with three states: 2 is null, 0 is false, and anything else is
        // true. For example, byte 1 restores TRUE and byte 2 restores null.
        byte tmpPackageIssuePurchase = in.readByte();
        packageIssuePurchase = tmpPackageIssuePurchase == 2 ? null : tmpPackageIssuePurchase != 0;
        byte tmpPackageSubscriptionPurchase = in.readByte();
        packageSubscriptionPurchase = tmpPackageSubscriptionPurchase == 2 ? null : tmpPackageSubscriptionPurchase != 0;
        if (in.readByte() == 0) {
            packageSubscriptionId = null;
        } else {
            packageSubscriptionId = in.readInt();
        }
        if (in.readByte() == 0) {
            packagePrice = null;
        } else {
            packagePrice = in.readFloat();
        }
        // readString restores a null string directly, so the currency needs no presence byte of
        // its own.
        packageCurrency = in.readString();
        if (in.readByte() == 0) {
            packageRemainingIssues = null;
        } else {
            packageRemainingIssues = in.readInt();
        }
        if (in.readByte() == 0) {
            packageRemainingSubscriptions = null;
        } else {
            packageRemainingSubscriptions = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null packageId writes only the marker 0 and no long. That is why the reader must check
        // the marker before calling readLong.
        if (packageId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(packageId);
        }
        if (purchasedPackageId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(purchasedPackageId);
        }
        if (packagePurchased == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(packagePurchased);
        }
        // 2 is reserved for null here, because 0 and 1 already encode false and true.
        if (packageIssuePurchase == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (packageIssuePurchase ? 1 : 0));
        }
        if (packageSubscriptionPurchase == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (packageSubscriptionPurchase ? 1 : 0));
        }
        if (packageSubscriptionId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(packageSubscriptionId);
        }
        if (packagePrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(packagePrice);
        }
        // Written in the same slot the constructor reads it from, between price and remaining
        // issues.
        dest.writeString(packageCurrency);
        if (packageRemainingIssues == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(packageRemainingIssues);
        }
        if (packageRemainingSubscriptions == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(packageRemainingSubscriptions);
        }
    }

    /**
     * The Parcelable mechanism uses this to rebuild instances. createFromParcel hands the parcel
     * to the protected constructor, and newArray supplies typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Creator<IssuePackageInfo> CREATOR = new Creator<IssuePackageInfo>() {
        @Override
        public IssuePackageInfo createFromParcel(Parcel in) {
            return new IssuePackageInfo(in);
        }

        @Override
        public IssuePackageInfo[] newArray(int size) {
            return new IssuePackageInfo[size];
        }
    };
}
