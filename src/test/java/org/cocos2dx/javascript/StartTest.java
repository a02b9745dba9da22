/*
 * Starts the app under Robolectric with the Debugging shadow and checks what launch hands the
 * game. The launcher test checks the application class, the device id, that web debugging was
 * switched off, the advertising-id script sent when Google Play services are unavailable, and that
 * no deep link is reported. The second test starts from a VIEW link and checks that
 * returnDeeplinkIfAny reports the value of its dl query parameter.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.Debugging.class)
public class StartTest {

    /** Keeps the web debugging switch, which Robolectric's own shadow drops. */
    @Implements(WebView.class)
    public static class Debugging extends ShadowWebView {
        /**
         * Boxed so that null means the switch was never set; the launcher test expects false, not
         * null.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    public void launcherStartsTheGameWithTheAdvertisingIdOrItsFailure() throws Exception {
        AppActivity activity = App.start(App.launcher()).get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertFalse(activity.isFinishing());
        assertEquals(App.ANDROID_ID, AppActivity.deviceID);
        // not a debuggable build
        assertEquals(false, Debugging.enabled);
        // no Google Play services here
        List<String> avd = App.received("setAVDID");
        assertEquals(List.of("window.setAVDID(\"Adv_notfound_GooglePlayServicesNotAvailableException_null\");"), avd);
        AppActivity.returnDeeplinkIfAny();
        assertTrue(App.received("setdeeplink").isEmpty());
    }

    @Test
    public void viewIntentKeepsTheDeepLink() throws Exception {
        App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/open?dl=table7")));

        AppActivity.returnDeeplinkIfAny();
        assertEquals(List.of("window.setdeeplink(\"table7\");"), App.received("setdeeplink"));
    }
}
