/*
 * Extends Issue with package-specific data: a frequency code, an optional subscription id and
 * duration, and a local included flag that is never sent or parceled. Its parcel format appends
 * three values after whatever Issue writes.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PackageIssue extends Issue implements Parcelable {

    @SerializedName("IssueType")
    private int issueType;

    @SerializedName("SubscriptionId")
    private Long subscriptionId;

    @SerializedName("SubscriptionDuration")
    private Integer duration;

    /**
     * Transient, so Gson skips it. writeToParcel also skips it, which means it is false again
     * after a JSON load or a parcel round trip.
     */
    private transient boolean included;

    public int getIssueType() {
        return issueType;
    }

    public void setIssueType(int issueType) {
        this.issueType = issueType;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public boolean isIncluded() {
        return included;
    }

    /**
     * Both a null id and an id of 0 mean the issue is not a subscription.
     */
    public boolean isSubscription() {
        return subscriptionId != null && subscriptionId != 0;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public PackageIssue() {
    }

    public PackageIssue(Parcel in) {

        // Issue's fields must be read first, in the order super.writeToParcel wrote them, before
        // this class's three values.
        super(in);
        issueType = in.readInt();
        subscriptionId = in.readLong();
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeInt(issueType);
        // Null is written as 0 and read back as 0, not null. isSubscription gives the same answer
        // either way, but getSubscriptionId and getDuration return 0 where they returned null
        // before.
        dest.writeLong(subscriptionId == null ? 0 : subscriptionId);
        dest.writeInt(duration == null ? 0 : duration);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PackageIssue> CREATOR = new Parcelable.Creator<PackageIssue>() {

        @Override
        public PackageIssue createFromParcel(Parcel in) {
            return new PackageIssue(in);
        }

        @Override
        public PackageIssue[] newArray(int size) {
            return new PackageIssue[size];
        }
    };

}
