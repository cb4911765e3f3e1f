/*
 * Turns a recognizer's JSON result into text: the first candidate of each "ws" entry, in order,
 * joined by single spaces.
 */
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the words out of a recognizer's JSON result. */
public class JsonParser {

    /** The best word (the first "cw") of each "ws" entry, joined by spaces; "" when there is none. */
    public static String getGrammarResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // A missing key or an empty "cw" array throws, and the words read before the
                // failure are still returned.
                ret.append(i > 0 ? " " : "").append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
