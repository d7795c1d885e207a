/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.Whitelist): URL patterns, "*" for any URL or a
 * prefix ending in "*" ("tel:*"). The container loads only internally white-listed URLs and hands externally
 * white-listed ones to the system.
 */
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

public class Whitelist {
    private final List<String> patterns = new ArrayList<String>();

    /** subdomains: kept for the API; patterns here are plain prefixes. */
    public void addWhiteListEntry(String origin, boolean subdomains) {
        patterns.add(origin);
    }

    public boolean isUrlWhiteListed(String url) {
        for (String p : patterns) {
            if (p.endsWith("*") ? url.startsWith(p.substring(0, p.length() - 1)) : url.equals(p)) {
                return true;
            }
        }
        return false;
    }
}
