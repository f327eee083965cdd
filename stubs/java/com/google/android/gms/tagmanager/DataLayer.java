// Stand-in for Google Tag Manager's DataLayer: pushing an "event" runs the tags that fire on it in
// the containers loaded by its TagManager.
package com.google.android.gms.tagmanager;

public class DataLayer {
    private final TagManager tagManager;

    DataLayer(TagManager tagManager) {
        this.tagManager = tagManager;
    }

    public void push(String key, Object value) {
        if ("event".equals(key) && value != null) {
            for (Container container : tagManager.containers()) {
                container.fire(value.toString());
            }
        }
    }
}
