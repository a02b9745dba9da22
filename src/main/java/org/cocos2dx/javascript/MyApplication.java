/*
 * On process start, the attribution library is set up with the key from resources and the listener
 * below, then started, and its id is stored. Results reach the game only through static fields of
 * AppActivity, which the game reads later.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.reingames.magicrummy.R;

import org.json.JSONObject;

import java.util.Map;

/**
 * Starts AppsFlyer and keeps, for the game, the AppsFlyer id and the install's conversion data
 * (as JSON text) in AppActivity.AppsflyerUid and AppActivity.AppsflyerConversionData.
 */
public class MyApplication extends Application {

    /** AppsFlyer hands the install's attribution here. */
    final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Non-string values such as booleans become JSON values. Each new callback replaces
            // the text stored before.
            AppActivity.AppsflyerConversionData = new JSONObject(conversionData).toString();
        }

        @Override
        public void onConversionDataFail(String error) {
            // A failure leaves AppsflyerConversionData as it was, so the game keeps any earlier
            // value.
            Log.i("jswrapper", "AppsFlyer conversion data failed: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attribution) {
        }

        @Override
        public void onAttributionFailure(String error) {
            Log.i("jswrapper", "AppsFlyer attribution failed: " + error);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(getString(R.string.appsflyer_dev_key), conversionListener, this);
        appsFlyer.start(this);
        // The id is read after start and kept in a static field for the game to fetch.
        AppActivity.AppsflyerUid = appsFlyer.getAppsFlyerUID(this);
    }

    public static void setCustomerId(String customerId) {
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
    }
}
