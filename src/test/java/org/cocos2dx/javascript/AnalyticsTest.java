/*
 * Drives AppActivity's analytics calls in an app started under Robolectric and checks what each
 * library receives. The checks cover a prepared AppsFlyer event in its debug log, events caught by
 * a shadowed Firebase logEvent, the stored AppsFlyer ids, conversion data sent back to the game,
 * and MoEngage user attributes and log lines. The logs helper filters Robolectric's captured log
 * lines by tag prefix.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.analytics.MoEAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.Firebase.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsTest {

    /** Stands for Google's measurement service, which is not here: keeps each event the app logs. */
    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        /**
         * The list is static, so every instance of the shadow adds to the same list, in call
         * order.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            events.add(name + " " + params);
        }
    }

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Each test gets an activity freshly started from the launcher intent.
        activity = App.start(App.launcher()).get();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tag)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void appsflyerEventCarriesThePairs() throws Exception {
        // The test finds the event in AppsFlyer's debug log, so debug logging is switched on
        // first.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The pairs arrive as a JSON array of two-element arrays. They are expected to be sent as
        // one JSON object, amount 50 and currency INR, which appears as an escaped string inside
        // eventValue.
        AppActivity.AppsflyerEvents("af_purchase", "[[\"amount\",\"50\"],[\"currency\",\"INR\"]]");
        String sent = null;
        // Polls up to 200 times at 25 ms, about five seconds, until the prepared event shows up in
        // the log.
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(25);
            for (String message : logs("AppsFlyer")) {
                if (message.contains("preparing data") && message.contains("\"eventName\":\"af_purchase\"")) {
                    sent = message;
                }
            }
        }
        assertTrue(sent, sent.contains("\"eventValue\":\"{\\\"amount\\\":\\\"50\\\",\\\"currency\\\":\\\"INR\\\"}\""));

        // An object instead of an array, or a pair with only one item, must throw JSONException.
        assertThrows(JSONException.class, () -> AppActivity.AppsflyerEvents("af_purchase", "{\"amount\":50}"));
        assertThrows(JSONException.class, () -> AppActivity.AppsflyerEvents("af_purchase", "[[\"amount\"]]"));
    }

    @Test
    public void firebaseEventCarriesItsValue() {
        AppActivity.FirebaseEvents1("level_up", "level", "7");
        // The shadow records the name and the Bundle's text, so one key with its string value
        // shows as level=7.
        assertEquals(List.of("level_up Bundle[{level=7}]"), Firebase.events);
    }

    @Test
    public void appsflyerIdsAndConversionDataReachTheGame() throws Exception {
        AppActivity.UpdateAppsflyerCustomerId("c42");
        assertEquals("c42", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), AppActivity.AppsflyerUID());

        ((MyApplication) RuntimeEnvironment.getApplication()).conversionListener
                .onConversionDataSuccess(Map.of("media_source", "Facebook Ads", "is_first_launch", true));
        // The listener is called directly with a two-entry map. ConversionDataAppsflyer then sends
        // the stored JSON to the game, and App.decoded reads the last
        // onConversionDataSuccessAppsflyer message.
        AppActivity.ConversionDataAppsflyer();
        assertEquals("Facebook Ads", App.decoded("onConversionDataSuccessAppsflyer").getString("media_source"));
    }

    @Test
    public void moengageGetsTheUserEventsInAppChecksAndPushes() {
        AppActivity.UpdateMoengageAttributes("u1");
        AppActivity.UpdateMoengageUniqueId("u9");
        AppActivity.UpdateMoengageEvent("game_won", "5");
        Map<String, Object> attributes = MoEAnalyticsHelper.INSTANCE.userAttributes;
        // The device attributes are expected to come from the Android id that App.start writes and
        // from Build.
        assertEquals(App.ANDROID_ID, attributes.get("UserAndroidId"));
        assertEquals(Build.BRAND, attributes.get("DeviceBrand"));
        assertEquals(Build.MODEL, attributes.get("DeviceModel"));
        assertEquals("u9", attributes.get("USER_ATTRIBUTE_UNIQUE_ID"));

        // A data message with the key moe is expected to reach MoEngage, which logs it as push
        // with its data.
        Robolectric.buildService(MyFCMService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("moe", "1").build());
        List<String> moengage = logs("MoEngage");
        // containsAll checks presence, not order, among the MoEngage-tagged log lines.
        assertTrue(moengage.toString(), moengage.containsAll(List.of("showInApp", "event game_won {game_won=5}", "push {moe=1}")));
    }
}
