// Stand-in for the insight Core SDK (com.umlaut.crowd): reads JSON with Gson.
package com.umlaut.crowd.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    /** Returns the object read from json, or null when the text is not such JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
