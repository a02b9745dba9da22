// Stand-in for Juspay's HyperSDK (a payment service, not here): the events of a payment call.
package in.juspay.hypersdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import in.juspay.hypersdk.core.MerchantViewType;
import in.juspay.hypersdk.data.JuspayResponseHandler;

import org.json.JSONObject;

public interface HyperPaymentsCallback {

    void onStartWaitingDialogCreated(View view);

    void onEvent(JSONObject event, JuspayResponseHandler handler);

    WebViewClient createJuspaySafeWebViewClient();

    View getMerchantView(ViewGroup parent, MerchantViewType viewType);
}
