// Stand-in for MoEngage's Firebase helper (a marketing service, not here): it logs each push
// payload it is handed under the tag "MoEngage".
package com.moengage.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MoEFireBaseHelper {

    private static final MoEFireBaseHelper instance = new MoEFireBaseHelper();

    public static MoEFireBaseHelper getInstance() {
        return instance;
    }

    public void passPushPayload(Context context, Map<String, String> payload) {
        Log.i("MoEngage", "push " + payload);
    }
}
