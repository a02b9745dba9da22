// Stand-in for MoEngage's in-app helper (a marketing service, not here): it has no campaigns, so it
// only logs each check under the tag "MoEngage".
package com.moengage.inapp;

import android.content.Context;
import android.util.Log;

public class MoEInAppHelper {

    private static final MoEInAppHelper instance = new MoEInAppHelper();

    public static MoEInAppHelper getInstance() {
        return instance;
    }

    public void showInApp(Context context) {
        Log.i("MoEngage", "showInApp");
    }
}
