/*
 * Saves the signed-in user's id, password, profile fields and a tips flag in a private
 * SharedPreferences file, with one key per value. Each setter writes with commit, which finishes
 * the write before it returns and blocks the calling thread meanwhile. Getters fall back to
 * defaults when a key is absent. The stored user id also serves as the login state: ServerProxy
 * reads it for user-specific requests, and clear() resets it.
 */
package com.selnenia.cedarkiosk.data.local;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthenticationStore {

	/**
	 * Names the preferences file; changing it orphans everything saved under the old name.
	 */
	private static String PREFERENCES_KEY = "cedar_kiosk_authentication_store_prefs";
	
	private Context mContext;
	private SharedPreferences mPreferences;
	
	public AuthenticationStore(Context context) {
		setContext(context);
		mPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
	}
	
	public static AuthenticationStore newInstance(Context context) {
        return new AuthenticationStore(context);
    }
	
	public void setContext(Context ctx) {
		mContext = ctx;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setUserId(long userId) {
		mPreferences.edit().putLong("pref_user_id", userId).commit();
	}
	
	public long getUserId() {
		// A missing key yields 0, which isLoggedIn treats as logged out.
		return mPreferences.getLong("pref_user_id", 0);
	}
	
	public void setPassword(String password) {
		mPreferences.edit().putString("pref_password", password).commit();
	}
	
	public String getPassword() {
		return mPreferences.getString("pref_password", null);
	}
	
	public void setFirstName(String firstName) {
		mPreferences.edit().putString("pref_first_name", firstName).commit();
	}
	
	public String getFirstName() {
		return mPreferences.getString("pref_first_name", null);
	}
	
	public void setLastName(String lastName) {
		mPreferences.edit().putString("pref_last_name", lastName).commit();
	}
	
	public String getLastName() {
		return mPreferences.getString("pref_last_name", null);
	}
	
	public void setMobileNumber(String mobileNumber) {
		mPreferences.edit().putString("pref_mobile_number", mobileNumber).commit();
	}
	
	public String getMobileNumber() {
		return mPreferences.getString("pref_mobile_number", null);
	}
	
	public void setEmail(String email) {
		mPreferences.edit().putString("pref_email", email).commit();
	}
	
	public String getEmail() {
		return mPreferences.getString("pref_email", null);
	}
	
	public void setTipsVisible(boolean visible) {
		mPreferences.edit().putBoolean("pref_show_tips", visible).commit();
	}
	
	public boolean areTipsVisible() {
		// Tips default to shown until the user turns them off, and again after clear().
		return mPreferences.getBoolean("pref_show_tips", true);
	}
	
	/**
	 * Any id above zero counts as logged in; the default 0 or a negative id counts as logged out.
	 */
	public boolean isLoggedIn() {
		return getUserId() > 0;
	}
	
	/**
	 * Removes every key at once, so afterwards isLoggedIn returns false, the profile getters
	 * return null and areTipsVisible returns true.
	 */
	public void clear() {
		mPreferences.edit().clear().commit();
	}
	
}
