/*
 * Binds three JSON keys to a category's id, name and preselected flag, and round-trips the same
 * three values through a Parcel. There are no setters, so a Category gets its values only from
 * Gson or from a Parcel. The flag travels as one byte.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A kiosk category, filled by Gson from JSON; Parcelable, since HomeActivity saves the chosen one
 * and the whole list.
 */
public class Category implements Parcelable {

    /**
     * Gson matches the key in the annotation, not the field name, so renaming the field leaves
     * parsing unchanged.
     */
    @SerializedName("Identity")
    private long id;

    @SerializedName("Name")
    private String name;

    @SerializedName("PreSelected")
    private boolean preSelected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPreSelected() {
        return preSelected;
    }

    /**
     * The name, so a plain list adapter shows it.
     */
    @Override
    public String toString() {
        // Null when the JSON had no Name key, since Gson then leaves the field unset.
        return name;
    }

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0x01 or 0x00.
        preSelected = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: long, string, then the flag byte.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (preSelected ? 0x01 : 0x00));
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
