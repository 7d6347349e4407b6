package company.slick.atfali;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    // The site the app wraps.
    static final String SITE = "https://kiosk-site.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the custom plugin before super.onCreate()
        // creates the bridge.
        registerPlugin(AtfaliNativePlugin.class);
        // The bridge and its WebView exist only after this call, so the client can be replaced
        // only below it.
        super.onCreate(savedInstanceState);

        // Route navigations in the bridge's WebView through the gate.
        bridge.setWebViewClient(new GateWebViewClient(bridge));

        // On TV devices, load the TV view on first start.
        if (isTV(this) && savedInstanceState == null) {
            // A null savedInstanceState means first creation, so a recreated activity keeps its
            // current page instead of reloading the TV view.
            bridge.getWebView().loadUrl(SITE + "/?app=tv");
        }
    }

    /**
     * When there is no UiModeManager, the device counts as not a TV.
     */
    static boolean isTV(Context context) {
        UiModeManager uiModeManager =
            (UiModeManager) context.getSystemService(
                Context.UI_MODE_SERVICE
            );
        return (
            uiModeManager != null &&
            uiModeManager.getCurrentModeType() ==
            Configuration.UI_MODE_TYPE_TELEVISION
        );
    }
}
