/*
 * Extends Issue with the package purchase info attached to one issue in the server's JSON. That
 * info is appended after Issue's own parcel data.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublicationIssue extends Issue implements Parcelable {

    @SerializedName("Package")
    private IssuePackageInfo packageInfo;

    public IssuePackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(IssuePackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public PublicationIssue() {
    }

    /**
     * Issue's fields come first, then the package info, mirroring the order in writeToParcel.
     */
    protected PublicationIssue(Parcel in) {
        super(in);
        // readValue restores whatever writeValue stored, including null when the issue has no
        // package.
        packageInfo = (IssuePackageInfo) in.readValue(IssuePackageInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Defers to Issue, since this class adds no file descriptors of its own.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, so the constructor reads it last.
        dest.writeValue(packageInfo);
    }

    @SuppressWarnings("unused")
    public static final Creator<PublicationIssue> CREATOR = new Creator<PublicationIssue>() {
        @Override
        public PublicationIssue createFromParcel(Parcel in) {
            return new PublicationIssue(in);
        }

        @Override
        public PublicationIssue[] newArray(int size) {
            return new PublicationIssue[size];
        }
    };
}
