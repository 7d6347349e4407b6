package company.slick.atfali;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import org.json.JSONObject;

// Keep navigations to the site inside the WebView and hand other
// links to the web app via atfali:external events.
class GateWebViewClient extends BridgeWebViewClient {

    private final Bridge bridge;

    GateWebViewClient(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view,
        WebResourceRequest request
    ) {
        Uri uri = request.getUrl();
        String host = uri.getHost() == null ? "" : uri.getHost();

        // Only an exact host match with SITE gets Capacitor's own handling. Subdomains and other
        // hosts fall through to the checks below.
        if (host.equals(Uri.parse(MainActivity.SITE).getHost())) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        if (
            scheme.equals("data") ||
            scheme.equals("blob") ||
            scheme.equals("about")
        ) {
            // Returning false lets the WebView load these local schemes itself.
            return false;
        }

        // Subframe navigations load in place unless the user tapped
        // and the path is not an /embed/ one.
        if (!request.isForMainFrame()) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (
                !request.hasGesture() ||
                path.startsWith("/embed/")
            ) {
                // Subframe loads without a user tap, and any /embed/ path, stay in the frame.
                return false;
            }
        }

        // Returning true cancels the navigation, so the web app decides what to do with the link.
        askParent(view, uri.toString());
        return true;
    }

    static void askParent(WebView view, String url) {
        // quoted JSON string is a valid JS string literal
        final String quoted = JSONObject.quote(url);
        // Posting to the view keeps evaluateJavascript on the WebView's thread, even when
        // askParent is called from elsewhere.
        view.post(() ->
            view.evaluateJavascript(
                "window.dispatchEvent(new CustomEvent('atfali:external'," +
                "{detail:{url:" +
                quoted +
                "}}))",
                null
            )
        );
    }
}
