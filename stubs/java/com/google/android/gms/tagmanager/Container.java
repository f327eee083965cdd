// Stand-in for Google Tag Manager's Container: the values and tags of a container file in plain JSON,
// {"values": {key: value or {"macro": name, parameters...}}, "tags": {name: {"event": name, parameters...}}}.
// A value that names a macro is the answer of the callback registered for it; a tag runs its callback
// when the data layer gets its event.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Container {
    private final JSONObject values;
    private final JSONObject tags;
    private final Map<String, FunctionCallMacroCallback> macros = new HashMap<String, FunctionCallMacroCallback>();
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<String, FunctionCallTagCallback>();

    Container(JSONObject json) {
        this.values = json.optJSONObject("values") != null ? json.optJSONObject("values") : new JSONObject();
        this.tags = json.optJSONObject("tags") != null ? json.optJSONObject("tags") : new JSONObject();
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }

    public synchronized void registerFunctionCallMacroCallback(String macroName, FunctionCallMacroCallback callback) {
        macros.put(macroName, callback);
    }

    public synchronized void registerFunctionCallTagCallback(String tagName, FunctionCallTagCallback callback) {
        tagCallbacks.put(tagName, callback);
    }

    /** The key's value as text; "" when it is unset or names a macro without a callback. */
    public String getString(String key) {
        Object value = evaluate(key);
        return value == null ? "" : value.toString();
    }

    /** The key's value as a number; 0 when it is unset or not a number. */
    public long getLong(String key) {
        Object value = evaluate(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object evaluate(String key) {
        Object value = values.opt(key);
        if (!(value instanceof JSONObject)) {
            return value;
        }
        String macroName = ((JSONObject) value).optString("macro");
        FunctionCallMacroCallback callback;
        synchronized (this) {
            callback = macros.get(macroName);
        }
        return callback == null ? null : callback.getValue(macroName, parameters((JSONObject) value, "macro"));
    }

    /** Runs the tags that fire on this data layer event. */
    void fire(String event) {
        for (Iterator<String> names = tags.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject tag = tags.optJSONObject(name);
            FunctionCallTagCallback callback;
            synchronized (this) {
                callback = tagCallbacks.get(name);
            }
            if (tag != null && callback != null && event.equals(tag.optString("event"))) {
                callback.execute(name, parameters(tag, "event"));
            }
        }
    }

    private static Map<String, Object> parameters(JSONObject json, String except) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (!key.equals(except)) {
                boolean whole = value instanceof Integer || value instanceof Long;
                parameters.put(key, whole ? Long.valueOf(((Number) value).longValue()) : value);
            }
        }
        return parameters;
    }
}
