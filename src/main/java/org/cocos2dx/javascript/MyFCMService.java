package org.cocos2dx.javascript;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.n0_2;

public class MyFCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(n0_2 remoteMessage) {
        // The base class handling runs before the payload is forwarded.
        super.onMessageReceived(remoteMessage);

        p9.a_2.d().e(getApplicationContext(),remoteMessage.k());

    }

}
