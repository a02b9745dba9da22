// Stand-in for the Cocos2d-x engine's helper: it keeps the activity that hosts the game.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity activity;

    static void init(Activity hostActivity) {
        activity = hostActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
