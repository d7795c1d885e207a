/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaArgs): the arguments of a page's exec call,
 * a JSON array read by position.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
    private final JSONArray args;

    public CordovaArgs(JSONArray args) {
        this.args = args;
    }

    public String getString(int index) throws JSONException {
        return args.getString(index);
    }

    public int getInt(int index) throws JSONException {
        return args.getInt(index);
    }

    public long getLong(int index) throws JSONException {
        return args.getLong(index);
    }

    public double getDouble(int index) throws JSONException {
        return args.getDouble(index);
    }

    public boolean optBoolean(int index) {
        return args.optBoolean(index);
    }
}
