/*
 * Stores and reads single values in SharedPreferences, keeping each key in its own private
 * preferences file named after the key and holding one entry under that same key. Writes use
 * commit(), so they finish synchronously and return whether the write succeeded. Booleans are
 * saved as the strings "TRUE" or "FALSE", and string maps as Gson JSON. Each value must be read
 * with the getter matching the saver, since SharedPreferences throws ClassCastException when the
 * stored type differs.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PreferenceHelper {

    /**
     * Key name for the server endpoint; its value lives in a preferences file also named
     * SERVER_ENDPOINT.
     */
    public static final String SERVER_ENDPOINT = "SERVER_ENDPOINT";

    public static boolean saveStringToPreferences(String key , String value , Context context){
        if (key != null) {
            // Using the key as the file name gives every key a separate file, so values saved
            // under different keys never share storage.
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.edit().putString(key , value).commit();
        } else {
            return  false;
        }
    }

    public static boolean saveIntToPreferences(String key , int value , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.edit().putInt(key , value).commit();
        } else {
            return  false;
        }
    }

    public static boolean saveLongToPreferences(String key , long value , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.edit().putLong(key , value).commit();
        } else {
            return  false;
        }
    }

    public static boolean saveBooleanToPreferences(String key , boolean value , Context context){
        // Booleans go in as strings, so a value written here can only be read back through
        // getBooleanFromPreferences, not getBoolean.
        String boolValue = value ? "TRUE" : "FALSE";
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.edit().putString(key , boolValue).commit();
    }

    public static boolean saveHashMapToPreferences(String key , HashMap<String , String> value , Context context){
        if (key != null){
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // Gson turns the map into a JSON object string, for example {"a":"1"}, which
            // getHashMapFromPreferences parses back.
            String json = gson.toJson(value);
            return preferences.edit().putString(key, json).commit();
        } else {
            return true;
        }


    }

    public static String getStringFromPreferences(String key , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
             return preferences.getString(key , null);
        } else {
            return null;
        }
    }

    public static int getIntFromPreferences(String key , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            // A missing key yields 0, so a stored 0 and an absent value look the same to callers.
            return preferences.getInt(key , 0);
        } else {
            return 0;
        }
    }

    public static long getLongFromPreferences(String key , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.getLong(key , 0);
        } else {
            return 0;
        }
    }

    public static boolean getBooleanFromPreferences(String key , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            String value =  preferences.getString(key , null);
            if (value != null) {
                // Only the exact string "TRUE" counts as true; any other stored string, or no
                // value, gives false.
                return value.equals("TRUE") ? true : false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static HashMap<String, String> getHashMapFromPreferences(String key , Context context){
        if (key != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = preferences.getString(key, null);
            // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type,
            // which Gson needs to build a typed map.
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            // When nothing is stored, json is null and Gson returns null, so callers must handle a
            // null map.
            HashMap<String, String> map = gson.fromJson(json, type);
            return map;
        } else {
            return null;
        }

    }
}
