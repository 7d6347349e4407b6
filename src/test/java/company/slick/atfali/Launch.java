package company.slick.atfali;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app as the launcher does and prints the URL that its WebView loaded.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Uses the same launcher start and view lookup as MainActivityTest, so both see one first
        // load.
        System.out.println(shadowOf(MainActivityTest.webView(MainActivityTest.launch())).getLastLoadedUrl());
    }
}
