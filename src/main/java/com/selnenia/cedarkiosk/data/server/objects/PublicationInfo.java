/*
 * Holds the subscriptions and issues of a publication as read from server JSON, where Gson maps
 * the "Subscriptions" and "Issues" keys onto the two lists. It can also be passed between Android
 * components as a Parcelable. Each list is written as a presence byte followed by its contents,
 * and the Parcel constructor reads them back in the same order, so a null list stays null rather
 * than becoming empty.
 */
package com.selnenia.cedarkiosk.data.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.entities.Subscription;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PublicationInfo implements Parcelable {

    @SerializedName("Subscriptions")
    private ArrayList<Subscription> subscriptions;
    @SerializedName("Issues")
    private ArrayList<PublicationIssue> issues;


    public ArrayList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(ArrayList<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public ArrayList<PublicationIssue> getIssues() {
        return issues;
    }

    public void setIssues(ArrayList<PublicationIssue> issues) {
        this.issues = issues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte marks a null list and a 1 byte a present one; subscriptions must come first
        // because the Parcel constructor reads in exactly this order.
        if (subscriptions == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(subscriptions);
        }
        if (issues == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(issues);
        }
    }

    public static final Parcelable.Creator<PublicationInfo> CREATOR = new Parcelable.Creator<PublicationInfo>() {

        @Override
        public PublicationInfo createFromParcel(Parcel source) {
            return new PublicationInfo(source);
        }

        @Override
        public PublicationInfo[] newArray(int size) {
            return new PublicationInfo[size];
        }
    };

    /**
     * Mirrors writeToParcel: for each list a 1 byte means the list follows and is read with the
     * element class's loader, and any other byte leaves the field null.
     */
    protected PublicationInfo(Parcel source) {
        if (source.readByte() == 1) {
            subscriptions = new ArrayList<Subscription>();
            source.readList(subscriptions, Subscription.class.getClassLoader());
        } else {
            subscriptions = null;
        }
        if (source.readByte() == 1) {
            issues = new ArrayList<PublicationIssue>();
            source.readList(issues, PublicationIssue.class.getClassLoader());
        } else {
            issues = null;
        }
    }
}
