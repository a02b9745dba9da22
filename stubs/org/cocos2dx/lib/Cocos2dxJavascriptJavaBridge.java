// Stand-in for the Cocos2d-x JavaScript bridge: no game runs here, so each script handed to the
// game is logged under the tag "evalString", where a run or a test reads what the game receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
