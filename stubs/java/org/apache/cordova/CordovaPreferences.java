/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaPreferences): the container's settings by
 * name. The stand-in container reads "loglevel" (DEBUG logs each exec call).
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    String getString(String name, String defaultValue) {
        String v = values.get(name.toLowerCase());
        return v != null ? v : defaultValue;
    }
}
