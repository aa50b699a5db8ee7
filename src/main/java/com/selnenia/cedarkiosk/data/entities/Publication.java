/*
 * Maps a publication from the server's JSON through Gson, and carries it between Android
 * components as a Parcelable. It adds a locally attached PublicationInfo that Gson never reads or
 * writes but the parcel does carry. isFree derives the free status from the purchase flag and the
 * price.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnenia.cedarkiosk.data.server.objects.PublicationInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Publication implements Parcelable {

    @Expose
    @SerializedName("Identity")
    private long id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("DefaultImage")
    private String image;

    @Expose
    @SerializedName("IssuePrice")
    private float issuePrice;

    @Expose
    @SerializedName("Currency")
    private String currency;

    @Expose
    @SerializedName("IssueType")
    private int issueType;

    @Expose
    @SerializedName("AllowIssuePurchase")
    private boolean allowIssuePurchase;

    @Expose
    @SerializedName("AppleProductID")
    private String appleProductId;

    /**
     * Transient, so Gson ignores it and it must be set through setInfo. It is still written to and
     * read from the parcel.
     */
    private transient PublicationInfo info;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getIssuePrice() {
        return issuePrice;
    }

    public void setIssuePrice(float issuePrice) {
        this.issuePrice = issuePrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getIssueType() {
        return issueType;
    }

    public void setIssueType(int issueType) {
        this.issueType = issueType;
    }

    public boolean isIssuePurchaseAllowed() {
        return allowIssuePurchase;
    }

    public void setAllowIssuePurchase(boolean allowIssuePurchase) {
        this.allowIssuePurchase = allowIssuePurchase;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    /**
     * Free only when single-issue purchase is allowed and the price is exactly 0. For example,
     * allowIssuePurchase false with price 0 gives false. The float comparison is exact, so a price
     * of 0.001 is not free.
     */
    public boolean isFree() {
        return allowIssuePurchase && issuePrice == 0;
    }

    public void setInfo(PublicationInfo info) {
        this.info = info;
    }

    public PublicationInfo getInfo() {
        return info;
    }

    public Publication() {
    }

    /**
     * Reads in the same order as writeToParcel. The boolean is one byte, and info comes last
     * through readValue.
     */
    protected Publication(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        issuePrice = in.readFloat();
        currency = in.readString();
        issueType = in.readInt();
        // Any non-zero byte restores true. The writer only ever emits 0x00 or 0x01.
        allowIssuePurchase = in.readByte() != 0x00;
        appleProductId = in.readString();
        // readValue reads back the type tag that writeValue stored, so a null info comes back as
        // null. The cast assumes the value written was a PublicationInfo.
        info = (PublicationInfo) in.readValue(PublicationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeFloat(issuePrice);
        dest.writeString(currency);
        dest.writeInt(issueType);
        // Parcel gets a byte because the write order here must match the constructor's readByte.
        dest.writeByte((byte) (allowIssuePurchase ? 0x01 : 0x00));
        dest.writeString(appleProductId);
        dest.writeValue(info);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Publication> CREATOR = new Parcelable.Creator<Publication>() {
        @Override
        public Publication createFromParcel(Parcel in) {
            return new Publication(in);
        }

        @Override
        public Publication[] newArray(int size) {
            return new Publication[size];
        }
    };
}
