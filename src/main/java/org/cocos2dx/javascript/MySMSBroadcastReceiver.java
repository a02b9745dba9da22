/*
 * Handles the SMS retriever's broadcast and passes the message text to
 * AppActivity.returnOtpFetched only when the status is success. Other actions and non-success
 * statuses are dropped.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The SMS retriever hands on the SMS it caught, or its timeout after five minutes.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                // The whole message text is passed on, not just a code.
                AppActivity.returnOtpFetched((String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE));
            }
        }
    }

}
