// Stand-in for MoEngage's analytics helper (a marketing service, not here): it keeps the user's
// attributes and logs what it is handed under the tag "MoEngage".
package com.moengage.core.analytics;

import android.content.Context;
import android.util.Log;

import com.moengage.core.Properties;

import java.util.HashMap;
import java.util.Map;

public final class MoEAnalyticsHelper {

    public static final MoEAnalyticsHelper INSTANCE = new MoEAnalyticsHelper();

    public final Map<String, Object> userAttributes = new HashMap<>();

    public void setUserAttribute(Context context, String name, Object value) {
        userAttributes.put(name, value);
        Log.i("MoEngage", "attribute " + name + "=" + value);
    }

    public void setUniqueId(Context context, Object uniqueId) {
        setUserAttribute(context, "USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public void trackEvent(Context context, String eventName, Properties properties) {
        Log.i("MoEngage", "event " + eventName + " " + properties);
    }
}
