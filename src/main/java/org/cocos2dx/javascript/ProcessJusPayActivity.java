/*
 * Hosts a Juspay HyperSDK payment flow started by another activity. onCreate creates the
 * HyperServiceHolder and, when the launching intent carries extras, the JSON in its "payloadValue"
 * extra is parsed and handed to the holder with a callback attached. The callback waits for a
 * "process_result" event, returns it to the caller as the activity result and closes the screen.
 * Back presses go to the SDK first and only close the activity when it allows.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import in.juspay.devtools.HyperServiceHolder;
import in.juspay.hypersdk.core.MerchantViewType;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessJusPayActivity extends AppCompatActivity {

    /**
     * Created in onCreate before ProcessSDK runs; ProcessSDK and onBackPressed both use it without
     * a null check.
     */
    HyperServiceHolder holder;

    public void ProcessJuspay() {
        ProcessSDK();
    }

    public void ProcessSDK(){
        try {
            String processPayload = getIntent().getStringExtra("payloadValue");
            Log.d("JUSPAY","juspay payload"+processPayload);
            JSONObject tx_req = new JSONObject(processPayload);
            Log.d("JUSPAY","Setting callback from process");
            // Attached before process is called, so the events the flow raises reach onEvent
            // below.
            holder.setCallback(generateHyperPaymentsCallback());
            holder.process(ProcessJusPayActivity.this,tx_req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    HyperPaymentsCallback generateHyperPaymentsCallback(){
        return  new HyperPaymentsCallback(){

            @Override
            public void onStartWaitingDialogCreated(View view) {

            }

            @Override
            public void onEvent(JSONObject jsonObject, JuspayResponseHandler juspayResponseHandler) {
                Log.d("JUSPAY","Inside OnEvent process");
                try {
                    // A missing "event" key throws here and lands in the catch below, where it is
                    // only logged.
                    switch (jsonObject.getString("event")) {
                        case "process_result":
                            Log.d("JUSPAY", "process_result received"+jsonObject);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("process_result", jsonObject.toString());
                            // optBoolean gives false when the event has no "error" key.
                            resultIntent.putExtra("error", jsonObject.optBoolean("error"));
                            // Result code 5 reports the payment outcome to the caller
                            setResult(5, resultIntent);
                            // Finishing right after setResult delivers the JSON string in the
                            // "process_result" extra and the event's flag in the "error" extra.
                            finish();
                            break;
                        // Any other event is logged and leaves the activity open.
                        default:
                            Log.d("JUSPAY","Unhandled Event received"+jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.d("Came here",e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public WebViewClient  createJuspaySafeWebViewClient ()
            {
                // Returns null, supplying no web view client of its own; getMerchantView below
                // likewise supplies no view.
                return null;
            }

            @Override
            public View getMerchantView(ViewGroup viewGroup, MerchantViewType merchantViewType) {
                return null;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Only a true result lets the default back handling close the activity; on false the press
        // is swallowed.
        boolean handled= holder.handleBackPress();
        Log.d("JUSPAY","handleBackpress"+handled);
        if(handled){
            Log.d("JUSPAY","backpressed");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        Bundle extras = getIntent().getExtras();
        // Remote WebView debugging is switched on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        holder = new HyperServiceHolder(getApplicationContext());
        Log.e("IntentLog","Reached new activity");
        // Without extras the payment flow is never started.
        if (extras != null) {
            ProcessJuspay();
        }
    }
}
