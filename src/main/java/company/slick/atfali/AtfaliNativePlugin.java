/*
 * Capacitor plugin named AtfaliNative that exposes four calls to the web layer: device info,
 * opening https links in another app, Google Play's in-app review, and pinning the app with lock
 * task mode. TV detection is delegated to MainActivity.isTV, which both info and requestReview
 * use. setLockTask does its work on the UI thread and resolves or rejects from there.
 */
package company.slick.atfali;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

@CapacitorPlugin(name = "AtfaliNative")
public class AtfaliNativePlugin extends Plugin {

    @PluginMethod
    public void info(PluginCall call) {
        JSObject out = new JSObject();
        // The web app reads this flag to adapt its layout to TV devices.
        out.put("tv", MainActivity.isTV(getContext()));
        call.resolve(out);
    }

    // Open an https link in an external app.
    @PluginMethod
    public void openExternal(PluginCall call) {
        String url = call.getString("url", "");
        if (!url.startsWith("https://")) {
            call.reject("https links only");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the link in its own task, outside this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            call.resolve();
        } catch (ActivityNotFoundException e) {
            call.reject("no app can open this link");
        }
    }

    // Google Play's in-app review sheet. Skipped on TV devices.
    @PluginMethod
    public void requestReview(PluginCall call) {
        if (MainActivity.isTV(getContext())) {
            JSObject out = new JSObject();
            out.put("shown", false);
            call.resolve(out);
            return;
        }
        final Activity activity = getActivity();
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            JSObject out = new JSObject();
            // If the review flow cannot be requested, the call still resolves, with shown false,
            // rather than rejecting.
            if (!task.isSuccessful()) {
                out.put("shown", false);
                call.resolve(out);
                return;
            }
            manager
                .launchReviewFlow(activity, task.getResult())
                .addOnCompleteListener(done -> {
                    // Set when the launch task completes, without checking whether it succeeded.
                    out.put("shown", true);
                    call.resolve(out);
                });
        });
    }

    // Pin the device to this app (lock task mode) or release it.
    @PluginMethod
    public void setLockTask(PluginCall call) {
        // A missing or null "on" value becomes false, so the call releases the pin.
        boolean on = Boolean.TRUE.equals(call.getBoolean("on", false));
        final Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            try {
                ActivityManager am =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Any state other than NONE counts as active. A null service is treated as
                // inactive.
                boolean active =
                    am != null &&
                    am.getLockTaskModeState() !=
                    ActivityManager.LOCK_TASK_MODE_NONE;
                // The mode is changed only when it differs from the request, so repeated calls
                // with the same value just resolve.
                if (on && !active) {
                    activity.startLockTask();
                } else if (!on && active) {
                    activity.stopLockTask();
                }
                call.resolve();
            } catch (RuntimeException e) {
                // Lock task not permitted on this device.
                call.reject(e.getMessage());
            }
        });
    }
}
