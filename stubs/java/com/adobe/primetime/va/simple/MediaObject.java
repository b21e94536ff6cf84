// Stand-in for Adobe's Media Heartbeat SDK value object com.adobe.primetime.va.simple.MediaObject
// (the SDK is not served by Maven Central); only the members the app calls.
package com.adobe.primetime.va.simple;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in media, quality-of-service or event data: named values. */
public class MediaObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
