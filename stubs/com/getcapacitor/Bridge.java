// Stand-in for Capacitor: no Android build of it is served here.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Loads the app's server in the WebView and lets the page call the registered plugins.
public class Bridge {

    final Activity activity;
    final String serverUrl;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        this.webView = webView;
        try (InputStream config = activity.getAssets().open("capacitor.config.json")) {
            for (Class<? extends Plugin> pluginClass : pluginClasses) {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            }
            serverUrl = new JSONObject(new String(config.readAllBytes())).getJSONObject("server").getString("url");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
        webView.loadUrl(serverUrl);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(BridgeWebViewClient client) {
        webView.setWebViewClient(client);
    }

    // The page's way in: {callbackId, pluginId, methodName, options}, run on the UI thread.
    @JavascriptInterface
    public void postMessage(String message) {
        // Plugin methods run here on the UI thread through webView.post; Capacitor runs them on
        // its own plugin handler thread.
        webView.post(() -> {
            try {
                JSONObject json = new JSONObject(message);
                PluginCall call = new PluginCall(webView, json.getString("callbackId"), json.optJSONObject("options"));
                Plugin plugin = plugins.get(json.getString("pluginId"));
                for (Method method : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
                    if (method.isAnnotationPresent(PluginMethod.class) && method.getName().equals(json.getString("methodName"))) {
                        method.invoke(plugin, call);
                        return;
                    }
                }
                call.reject("not implemented");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
