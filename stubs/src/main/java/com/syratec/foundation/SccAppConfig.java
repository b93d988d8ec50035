package com.syratec.foundation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the outside foundation library's settings object (not served by any registry): one
 * JSON object, read with defaults for absent keys.
 */
public class SccAppConfig {
    private final JSONObject json;

    public SccAppConfig(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.optString(key, null);
    }

    public String getString(String key, String defValue) {
        return json.optString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return json.optInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return json.optLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return json.optBoolean(key, defValue);
    }

    public List<Integer> getIntList(String key, List<Integer> defValue) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return defValue;
        }
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getInt(i));
        }
        return values;
    }

    public List<String> getStringList(String key, List<String> defValue) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return defValue;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }

    /**
     * The nested section under key, or null when it is absent.
     */
    public SccAppConfig getHMObject(String key) {
        JSONObject section = json.optJSONObject(key);
        return section == null ? null : new SccAppConfig(section);
    }
}
