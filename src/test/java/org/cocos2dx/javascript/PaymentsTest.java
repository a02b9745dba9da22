/*
 * Checks AppActivity's payment calls under Robolectric. Razorpay checkout must open with the given
 * options, and its success and error must reach the game as URL-encoded JSON. Juspay processing
 * must wait for initiation, and its result must flow back from ProcessJusPayActivity. That
 * activity must stay open on malformed input and unrelated events, and finish on back press.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.razorpay.PaymentData;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = App.start(App.launcher()).get();
    }

    @Test
    public void razorpayOpensCheckoutAndItsOutcomesReachTheGame() throws Exception {
        // In the options the checkout receives, only the key, the order id and the retry count
        // from the last argument are checked.
        activity.startPayment("rzp_test_key", "Game", "Add cash", "", "order_1", "#123456",
                "INR", "5000", "a@b.c", "9999999999", true, 3);
        ShadowActivity.IntentForResult next = App.nextStarted(activity);
        assertEquals("com.razorpay.CheckoutActivity", next.intent.getComponent().getClassName());
        // The options travel as JSON text in the OPTIONS extra.
        JSONObject options = new JSONObject(next.intent.getStringExtra("OPTIONS"));
        assertEquals("rzp_test_key", options.getString("key"));
        assertEquals("order_1", options.getString("order_id"));
        assertEquals(3, options.getJSONObject("retry").getInt("max_count"));


        PaymentData data = new PaymentData();
        // Every declared one-argument method taking a JSONObject is invoked reflectively with an
        // object holding the order id, so the data carries it whichever method that is.
        for (Method setter : PaymentData.class.getDeclaredMethods()) {
            if (setter.getParameterCount() == 1 && setter.getParameterTypes()[0] == JSONObject.class) {
                setter.setAccessible(true);
                setter.invoke(data, new JSONObject().put("razorpay_order_id", "order_1"));
            }
        }
        activity.onPaymentSuccess("pay_1", data);
        // The payment id arrives under payid and the payment data under data.
        JSONObject success = App.decoded("onPaymentSuccess");
        assertEquals("pay_1", success.getString("payid"));
        assertEquals("order_1", success.getJSONObject("data").getString("razorpay_order_id"));

        activity.onPaymentError(2, "{\"error\":{\"description\":\"cancelled & gone\"}}", null);
        // The description holds an ampersand, so the check shows it survives URL encoding and
        // decoding.
        assertEquals("cancelled & gone", App.decoded("onPaymentError").getJSONObject("error").getString("description"));
    }

    @Test
    public void juspayProcessesOnlyAfterInitAndItsUnpaidAnswerReachesTheGame() throws Exception {
        String payload = "{\"requestId\":\"r1\",\"payload\":{\"action\":\"paymentPage\"}}";
        AppActivity.ProceessJuspaySdk(payload);
        // Before CallInitJuspay, processing starts no activity.
        assertNull(App.nextStarted(activity));

        AppActivity.CallInitJuspay("{\"requestId\":\"r0\",\"payload\":{\"action\":\"initiate\"}}");
        assertTrue(AppActivity.getIsJusPayInitialized());
        AppActivity.ProceessJuspaySdk(payload);
        ShadowActivity.IntentForResult started = App.nextStarted(activity);
        // After initiation, processing starts ProcessJusPayActivity for result with request code
        // 5.
        assertEquals(5, started.requestCode);
        assertEquals(ProcessJusPayActivity.class.getName(), started.intent.getComponent().getClassName());

        // Launched with the same intent, the activity finishes during setup. Its result is then
        // fed back to AppActivity as the answer to that request.
        ProcessJusPayActivity juspay = Robolectric.buildActivity(ProcessJusPayActivity.class, started.intent).setup().get();
        assertTrue(juspay.isFinishing());
        ShadowActivity result = shadowOf(juspay);
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        JSONObject error = App.decoded("onPaymentError");
        // An unpaid outcome arrives as onPaymentError with provider juspay and the event JSON as
        // text under data, which keeps requestId r1.
        assertEquals("juspay", error.getString("provider"));
        JSONObject event = new JSONObject(error.getString("data"));
        assertEquals("process_result", event.getString("event"));
        assertEquals("r1", event.getString("requestId"));
    }

    @Test
    public void juspayActivityEndsOnlyOnAProcessResultOrBack() throws Exception {
        // A malformed payload does not finish the activity.
        Intent malformed = new Intent(activity, ProcessJusPayActivity.class).putExtra("payloadValue", "{not json");
        ProcessJusPayActivity juspay = Robolectric.buildActivity(ProcessJusPayActivity.class, malformed).setup().get();
        assertFalse(juspay.isFinishing());

        // Neither a different event nor an event without a name finishes it.
        juspay.generateHyperPaymentsCallback().onEvent(new JSONObject().put("event", "show_loader"), null);
        juspay.generateHyperPaymentsCallback().onEvent(new JSONObject(), null);
        assertFalse(juspay.isFinishing());

        // Without any payload extra, only the back press finishes it.
        ActivityController<ProcessJusPayActivity> noPayload = Robolectric.buildActivity(ProcessJusPayActivity.class).setup();
        assertFalse(noPayload.get().isFinishing());
        noPayload.get().onBackPressed();
        assertTrue(noPayload.get().isFinishing());
    }
}
