// Stand-in for Juspay's HyperSDK (a payment service, not here). initiate marks the SDK ready for the
// whole app; process opens no payment page and answers through the callback with a process_result
// event that says the payment was not made.
package in.juspay.devtools;

import android.app.Activity;
import android.content.Context;

import in.juspay.hypersdk.ui.HyperPaymentsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperServiceHolder {

    private static boolean initiated;

    private HyperPaymentsCallback callback;

    public HyperServiceHolder(Context context) {
    }

    public void initiate(JSONObject payload) {
        initiated = true;
    }

    public boolean isInitiated() {
        return initiated;
    }

    public void setCallback(HyperPaymentsCallback callback) {
        this.callback = callback;
    }

    public void process(Activity activity, JSONObject payload) {
        try {
            JSONObject result = new JSONObject()
                    .put("event", "process_result")
                    .put("requestId", payload.optString("requestId"))
                    .put("error", true)
                    .put("errorMessage", "payment not made")
                    .put("payload", new JSONObject().put("status", "backpressed"));
            callback.onEvent(result, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No payment page is open, so the back press is the activity's. */
    public boolean handleBackPress() {
        return true;
    }
}
