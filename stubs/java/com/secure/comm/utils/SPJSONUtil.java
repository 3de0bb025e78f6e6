/* Replacement for the outside SDK com.secure.comm (not available). */
package com.secure.comm.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SPJSONUtil {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a bad key or value leaves the object as it was
        }
    }
}
