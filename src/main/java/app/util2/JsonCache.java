/*
 * Keeps one shared JsonCache, created on the first getInstance call and reused afterwards, whose
 * JSONObject field getJson returns as is.
 */
package app.util2;

import org.json.JSONObject;

/**
 * Singleton JSON holder.
 */
public class JsonCache {

    public static JsonCache instance = null;

    JSONObject json;
    boolean loaded = false;

    public static JsonCache getInstance() {
        if (instance == null) instance = new JsonCache();
        return instance;
    }

    public JSONObject getJson() {
        return json;
    }
}
