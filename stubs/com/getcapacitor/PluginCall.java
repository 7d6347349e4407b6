// Stand-in for Capacitor: no Android build of it is served here.
package com.getcapacitor;

import android.webkit.WebView;

import org.json.JSONObject;

public class PluginCall {

    private final WebView webView;
    private final String callbackId;
    private final JSONObject options;

    PluginCall(WebView webView, String callbackId, JSONObject options) {
        this.webView = webView;
        this.callbackId = callbackId;
        this.options = options == null ? new JSONObject() : options;
    }

    public String getString(String key, String defaultValue) {
        return options.optString(key, defaultValue);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return options.optBoolean(key, defaultValue);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        send("data", data.toString());
    }

    /**
     * Here the error is a bare string; Capacitor sends an object with message, code and data.
     */
    public void reject(String message) {
        send("error", JSONObject.quote(message));
    }

    private void send(String key, String json) {
        String answer = "{\"callbackId\":" + JSONObject.quote(callbackId) + ",\"" + key + "\":" + json + "}";
        webView.evaluateJavascript("window.Capacitor.fromNative(" + answer + ")", null);
    }
}
