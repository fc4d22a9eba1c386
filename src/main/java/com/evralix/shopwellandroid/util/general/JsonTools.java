/*
 * Static helpers for reading Gson values with defaults and for reading an HTTP entity's body into
 * a String.
 */
package com.evralix.shopwellandroid.util.general;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class JsonTools {

    /**
     * Keeps array order, so ["a","b"] yields {"a","b"}; every element must convert through
     * getAsString.
     */
    public static String[] toStringArray(JsonArray array) {
        String[] arr = new String[array.size()];

        for(int i = 0; i < array.size(); i++) {
            arr[i] = array.get(i).getAsString();
        }

        return arr;
    }

    /**
     * A missing key and an explicit JSON null both return a single space, not an empty string or
     * null.
     */
    public static String parseStringOrSpace(JsonObject jsonObj, String key) {
        return (jsonObj.get(key) != null && !jsonObj.get(key).isJsonNull()) ? jsonObj.get(key).getAsString() : " ";
    }

    public static double parseDoubleOrZero(JsonObject jsonObj, String key) {
        return (jsonObj.get(key) != null && !jsonObj.get(key).isJsonNull()) ? jsonObj.get(key).getAsDouble() : 0;
    }

    public static int parseIntOrZero(JsonObject jsonObj, String key) {
        return (jsonObj.get(key) != null && !jsonObj.get(key).isJsonNull()) ? jsonObj.get(key).getAsInt() : 0;
    }

    public static boolean parseBooleanOrFalse(JsonObject jsonObj, String key) {
        return (jsonObj.get(key) != null && !jsonObj.get(key).isJsonNull()) ? jsonObj.get(key).getAsBoolean() : false;
    }

    /**
     * A missing or null key gives null, but a present non-array value makes Gson's getAsJsonArray
     * throw.
     */
    public static JsonArray parseArrayOrNull(JsonObject jsonObj, String key) {
        return (jsonObj.get(key) != null && !jsonObj.get(key).isJsonNull()) ? jsonObj.get(key).getAsJsonArray() : null;
    }

    /**
     * Reads 4096-byte chunks until read returns zero or -1, decoding each chunk with the platform
     * default charset.
     */
    public static String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream in = entity.getContent();
        StringBuffer out = new StringBuffer();
        int n = 1;
        while (n>0) {
            byte[] b = new byte[4096];
            n =  in.read(b);
            if (n>0) out.append(new String(b, 0, n));
        }
        return out.toString();
    }

}
