/*
 * Read-only holder that Gson fills from the login reply, each field bound to the JSON key in its
 * annotation. There are no setters, so a key missing from the reply leaves 0 or null.
 */
package com.selnenia.cedarkiosk.data.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The profile the server returns on login; LoginLoader stores its fields in AuthenticationStore.
 */
public class LoginProfile {

    @SerializedName("Identity")
    private long id;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("MobileNumber")
    private String mobileNumber;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
