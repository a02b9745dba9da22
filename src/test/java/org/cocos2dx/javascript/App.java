package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, with Robolectric as the device, and reads what the game receives. */
final class App {

    /** The device's id, which a real device has from its first boot. */
    static final String ANDROID_ID = "5f1c2a9e8b3d7041";

    private App() {
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The providers of the merged manifest, then AppActivity from the intent through resume. */
    static ActivityController<AppActivity> start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: FileProvider keeps its roots per process, and each test has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // the advertising id comes from a background task
        for (int i = 0; i < 400 && received("setAVDID").isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        return controller;
    }

    /** The next activity the given one started for a result, past permission requests. */
    static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            idle();
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script the game received, in order. */
    static List<String> received() {
        idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** The scripts that called window.name. */
    static List<String> received(String name) {
        List<String> scripts = new ArrayList<>();
        for (String script : received()) {
            if (script.startsWith("window." + name + "(")) {
                scripts.add(script);
            }
        }
        return scripts;
    }

    /** The argument of the last message the game got under this name, URL-decoded. */
    static JSONObject decoded(String name) throws Exception {
        List<String> scripts = received(name);
        String script = scripts.get(scripts.size() - 1);
        String quoted = script.substring(("window." + name + "(").length(), script.length() - 2);
        return new JSONObject(URLDecoder.decode(new JSONArray("[" + quoted + "]").getString(0), "utf-8"));
    }
}
