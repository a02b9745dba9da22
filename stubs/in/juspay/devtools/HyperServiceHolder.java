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

    /** The application that the SDK was initiated for. */
    private static Context initiatedApp;

    private final Context app;
    private HyperPaymentsCallback callback;

    public HyperServiceHolder(Context context) {
        app = context.getApplicationContext();
    }

    public void initiate(JSONObject payload) {
        initiatedApp = app;
    }

    public boolean isInitiated() {
        return initiatedApp == app;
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
