/*
 * Drives MainActivity in Robolectric as the launcher would and checks three things: which URL its
 * WebView loads, which navigations its GateWebViewClient keeps out of the WebView, and how the
 * AtfaliNative plugin answers calls sent through the bridge's androidBridge interface. Each test
 * gets a fresh activity and WebView from start. The call helper posts a bridge message, runs the
 * main looper, and cuts the answer out of the last evaluated script. TV mode comes from the shadow
 * UiModeManager and affects only what is read after it is set.
 */
package company.slick.atfali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView view;

    /**
     * Static so Launch can reuse it; setup runs the lifecycle through resume, so the bridge has
     * already loaded a URL when this returns.
     */
    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView webView(MainActivity activity) {
        // Relies on the WebView being the first child of the content frame, as the BridgeActivity
        // stub makes it the content view itself.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Before
    public void start() {
        activity = launch();
        view = webView(activity);
    }

    /**
     * The already launched activity's first load is not redone; only later reads of the UI mode
     * see television.
     */
    private void setTV() {
        shadowOf(activity.getSystemService(UiModeManager.class))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    // The page calls AtfaliNative; without idle, nothing that the call leaves on the looper runs.
    private String call(String method, String options, boolean idle) {
        // Clears the last evaluated script, so if the plugin never answers, the substring below
        // throws instead of returning an earlier answer.
        view.evaluateJavascript("", null);
        ((Bridge) shadowOf(view).getJavascriptInterface("androidBridge")).postMessage(
            "{callbackId:'1',pluginId:'AtfaliNative',methodName:'" + method + "',options:" + options + "}"
        );
        // Runs the task that postMessage posted, which invokes the plugin method; an answer given
        // at once is already evaluated after this.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Idle drains whatever the plugin posted in turn; the TV requestReview case passes false
        // to show that its answer needs no later task.
        if (idle) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String answer = shadowOf(view).getLastEvaluatedJavascript();
        // For window.Capacitor.fromNative({"callbackId":"1","data":{"tv":false}}), the text after
        // the first comma, minus the closing "})", gives "data":{"tv":false}, with double quotes
        // then turned into single ones.
        return answer.substring(answer.indexOf(',') + 1, answer.length() - 2).replace('"', '\'');
    }

    // Asks the gate on MainActivity's WebView about a navigation.
    private boolean gate(String url, boolean mainFrame, boolean gesture) {
        // True means the client takes the navigation away from the WebView; false lets the WebView
        // load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            // Always false, so redirect handling is not exercised here.
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void startLoadsTheSiteThroughTheGate() {
        assertEquals(MainActivity.SITE, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient() instanceof GateWebViewClient);
        // With the default UI mode, info reports no TV.
        assertEquals("'data':{'tv':false}", call("info", "{}", true));
    }

    @Test
    public void tvStartLoadsTheTvViewOnFirstCreationOnly() {
        setTV();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MainActivity.SITE + "/?app=tv", shadowOf(webView(controller.get())).getLastLoadedUrl());
        // Recreate passes saved state, so the new activity loads the plain site rather than the TV
        // view.
        controller.recreate();
        assertEquals(MainActivity.SITE, shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void gateLoadsSiteAndLocalUrlsAndHandsOtherLinksToThePage() {
        for (String url : new String[] { MainActivity.SITE + "/a", "data:,a", "blob:a", "about:blank" }) {
            // Tapped main-frame loads of the site and of local schemes stay in the WebView.
            assertEquals(url, false, gate(url, true, true));
        }
        // A subframe without a gesture, and a tapped subframe embed link, both load in place.
        assertEquals(false, gate("https://x.example/a", false, false));
        assertEquals(false, gate("https://x.example/embed/a", false, true));
        // A main-frame link away, to a subdomain too, and a tapped subframe link.
        String[] away = { "https://x.example/a", "https://www.kiosk-site.example/a", "https://x.example/b" };
        for (int i = 0; i < away.length; i++) {
            // Traced: i=0 is main frame without gesture, i=1 is a main-frame subdomain with
            // gesture, i=2 is a tapped subframe; each is refused and reported to the page.
            assertEquals(true, gate(away[i], i < 2, i > 0));
            // Lets any posted dispatch run before the script is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(
                "window.dispatchEvent(new CustomEvent('atfali:external',{detail:{url:" + JSONObject.quote(away[i]) + "}}))",
                shadowOf(view).getLastEvaluatedJavascript()
            );
        }
    }

    @Test
    public void infoReadsTheUiModeOnEveryCall() {
        setTV();
        // Same activity as before setTV, so the mode must be read per call.
        assertEquals("'data':{'tv':true}", call("info", "{}", true));
    }

    @Test
    public void openExternalViewsHttpsLinksOnly() {
        assertEquals("'data':{}", call("openExternal", "{url:'https://x.example/a'}", true));
        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity outside this task.
        assertEquals(
            "https://x.example/a#Intent;launchFlags=0x10000000;end",
            shadowOf(activity).getNextStartedActivity().toUri(0)
        );
        assertEquals("'error':'https links only'", call("openExternal", "{url:'http://x.example/a'}", true));
        // From here startActivity throws ActivityNotFoundException when no activity resolves the
        // link, which the plugin turns into this error.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("'error':'no app can open this link'", call("openExternal", "{url:'https://x.example/a'}", true));
    }

    @Test
    public void requestReviewAnswersNotShownWhenPlayFailsOrOnTV() {
        // Off TV the answer comes after idle, once the review request to Play fails here.
        assertEquals("'data':{'shown':false}", call("requestReview", "{}", true));
        // On TV the call answers at once, without asking Play.
        setTV();
        assertEquals("'data':{'shown':false}", call("requestReview", "{}", false));
    }

    @Test
    public void setLockTaskChangesTheModeOnlyWhenItDiffers() {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        assertEquals("'data':{}", call("setLockTask", "{on:true}", true));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
        // Already pinned: on again changes nothing.
        shadowOf(am).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        assertEquals("'data':{}", call("setLockTask", "{on:true}", true));
        assertEquals(ActivityManager.LOCK_TASK_MODE_PINNED, am.getLockTaskModeState());
        // With no on key the pinned mode ends, so a missing on counts as false.
        assertEquals("'data':{}", call("setLockTask", "{}", true));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
    }
}
