/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaWebView): a WebView that hosts the app's
 * plug-ins for the pages it shows. Not the Cordova engine: the page loads in the plain WebView, and a small bridge
 * joins it to the plug-ins.
 * - The plug-in registry is the data file res/xml/config.xml: <feature name="Service"><param
 *   name="android-package" value="plug-in class"/></feature>. One instance per service, made at its first call,
 *   with CordovaPlugin.cordova set to the host.
 * - The page calls _cordovaNative.exec(service, action, callbackId, argumentsJsonArray) (a JavaScript interface);
 *   the call goes, on the thread it came on, to the plug-in's execute(action, rawArgs, callbackContext), whose
 *   default parses the arguments for execute(action, CordovaArgs, callbackContext). An unknown service or action
 *   is answered with an error (status 2 or 7).
 * - Answers go back to the page through CallbackContext as cordova.callbackFromNative(...) scripts, run on the UI
 *   thread (sendJavascript).
 * - loadUrlIntoView loads internally white-listed URLs; handleDestroy ends the plug-ins (onDestroy).
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";
    /** The name under which the page finds the bridge. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    private CordovaInterface cordova;
    private Whitelist internalWhitelist;
    private Whitelist externalWhitelist;
    private CordovaPreferences preferences;
    private final Map<String, String> services = new LinkedHashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CordovaChromeClient makeWebChromeClient(CordovaInterface cordova) {
        return new CordovaChromeClient(cordova, this);
    }

    /**
     * Joins the view to its host. pluginEntries: not read (the app passes none); the registry is
     * res/xml/config.xml.
     */
    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
                     List<?> pluginEntries, Whitelist internalWhitelist, Whitelist externalWhitelist,
                     CordovaPreferences preferences) {
        this.cordova = cordova;
        this.internalWhitelist = internalWhitelist;
        this.externalWhitelist = externalWhitelist;
        this.preferences = preferences;
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        getSettings().setJavaScriptEnabled(true);
        readConfig();
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    private void readConfig() {
        int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml missing: no plug-ins");
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    services.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** The plug-in of the service, made at its first use; null if the registry names none or it can't be made. */
    private synchronized CordovaPlugin plugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = services.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "can't make plug-in " + className, e);
                return null;
            }
            plugin.cordova = cordova;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** The bridge the page calls (JavaScript interface BRIDGE_NAME). */
    public final class JsBridge {
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            if ("DEBUG".equals(preferences.getString("loglevel", "ERROR"))) {
                Log.d(TAG, "exec " + service + "." + action + " " + arguments);
            }
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
            CordovaPlugin plugin = plugin(service);
            if (plugin == null) {
                callbackContext.send(2, JSONObject.quote("no plug-in for " + service));
                return "";
            }
            try {
                if (!plugin.execute(action, arguments, callbackContext)) {
                    callbackContext.send(7, JSONObject.quote("no action " + action));
                }
            } catch (JSONException e) {
                callbackContext.send(8, JSONObject.quote(e.getMessage()));
            }
            return "";
        }
    }

    /** Runs a script in the page, on the UI thread. */
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(statement, null);
            }
        });
    }

    public void loadUrlIntoView(String url) {
        if (internalWhitelist.isUrlWhiteListed(url)) {
            loadUrl(url);
        } else {
            Log.w(TAG, "not white-listed: " + url);
        }
    }

    boolean isExternal(String url) {
        return externalWhitelist != null && externalWhitelist.isUrlWhiteListed(url);
    }

    public void handleDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
