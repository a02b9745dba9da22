package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameWithTheAdvertisingIdOrItsFailure() throws Exception {
        AppActivity activity = App.start(App.launcher()).get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertFalse(activity.isFinishing());
        assertEquals(App.ANDROID_ID, AppActivity.deviceID);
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
