// Stand-in for the JanRain Engage SDK dictionary, which no registry serves.
package com.janrain.android.engage.types;

import java.util.HashMap;

public class JRDictionary extends HashMap<String, Object> {

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
