/*
 * Stand-in for the maker's com.mon.reloaded library (not served): keeps objects as Gson JSON under
 * a key in the app's private SharedPreferences.
 */
package com.mon.reloaded.networking.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mon.reloaded.networking.exceptions.DataException;

import java.lang.reflect.Type;

public class JsonProvider {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.mon.reloaded.json", Context.MODE_PRIVATE);
    }

    public static void storeObject(Context context, String key, Object object) {
        prefs(context).edit().putString(key, new Gson().toJson(object)).commit();
    }

    /** The object stored under the key, or null when nothing is stored. */
    public static Object getCachedObject(Context context, String key, Type type) throws DataException {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            throw new DataException("Unreadable cached object " + key, e);
        }
    }
}
