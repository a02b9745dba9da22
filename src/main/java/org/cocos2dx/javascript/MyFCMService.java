/*
 * Forwards the data map of each received Firebase push message to the MoEngage Firebase helper,
 * with the application context.
 */
package org.cocos2dx.javascript;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        com.moengage.firebase.MoEFireBaseHelper.getInstance().passPushPayload(getApplicationContext(),remoteMessage.getData());

    }

}
