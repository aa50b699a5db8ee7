package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan of a publication: its duration in days and its price. Filled by Gson inside
 * PublicationInfo, rebuilt by CartCacheProvider from the cart, and parcelled with PublicationInfo.
 */
public class Subscription implements Parcelable {

    @SerializedName("Identity")
    private long id;

    @SerializedName("Duration")
    private int duration;

    /**
     * A float like Publication's issue price, since IssuesFragment keeps prices as floats.
     */
    @SerializedName("Price")
    private float price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public Subscription() {
    }

    protected Subscription(Parcel in) {
        id = in.readLong();
        duration = in.readInt();
        price = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(duration);
        dest.writeFloat(price);
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
