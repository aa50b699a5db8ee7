/*
 * Keeps one download record in four plain fields and carries it between components through a
 * Parcel. writeToParcel writes the download id, issue id, status and path in that order, and the
 * Parcel constructor reads them back in the same order. The two methods must therefore change
 * together. CREATOR is what Android calls to rebuild an entry, or an array of entries, on the
 * receiving side.
 */
package com.selnenia.cedarkiosk.data.cache;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the download table: the DownloadManager id, the issue, the DownloadManager status (0
 * before any download) and the destination file. Parcelable, since DownloadManagerReceiver sends
 * it to the screens.
 */
public class DownloadEntry implements Parcelable {

    private long downloadId;
    private long issueId;
    /**
     * Holds a DownloadManager status constant such as STATUS_PENDING once a download is submitted,
     * so it compares directly with the status column of a DownloadManager query.
     */
    private int downloadStatus;
    private String filePath;

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getIssueId() {
        return issueId;
    }

    public void setIssueId(long issueId) {
        this.issueId = issueId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Needed alongside the Parcel constructor so callers can create an empty entry and fill it
     * through the setters.
     */
    public DownloadEntry() {
    }

    protected DownloadEntry(Parcel in) {
        // The reads must follow the exact order and types of writeToParcel; reading an int where a
        // long was written would shift every later field.
        downloadId = in.readLong();
        issueId = in.readLong();
        downloadStatus = in.readInt();
        // A null path survives the round trip, since readString gives back null for a null written
        // by writeString.
        filePath = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(downloadId);
        dest.writeLong(issueId);
        dest.writeInt(downloadStatus);
        dest.writeString(filePath);
    }

    /**
     * Android finds this field by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<DownloadEntry> CREATOR = new Parcelable.Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };
}
