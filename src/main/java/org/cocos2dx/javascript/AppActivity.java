/*
 * Hosts the Cocos2d-x game view and acts as the native side of a bridge. Static methods reach the
 * running activity through the static app, m_activity and con fields set in onCreate. Answers go
 * back to the game as JavaScript calls such as window.setLoc(...), posted to the GL thread through
 * Cocos2dxJavascriptJavaBridge.evalString. The wired-up features are Razorpay and Juspay payments,
 * Google sign-in, phone-number hints and SMS codes, device location, profile-picture capture,
 * analytics events, sharing, emailed log files and APK downloads. Launched screens return through
 * onActivityResult, keyed by request code; permission answers return through
 * onRequestPermissionsResult. Lifecycle callbacks are forwarded to SDKWrapper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.PaymentData;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import in.juspay.devtools.HyperServiceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import com.google.android.gms.common.api.ResultCallback;

import com.moengage.core.Properties;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Implementing PaymentResultWithDataListener lets the Razorpay Checkout opened in startPayment
 * report back through onPaymentSuccess and onPaymentError on this instance. Most static fields
 * below mirror the latest created instance, so static helpers act on whichever activity ran
 * onCreate last.
 */
public class AppActivity extends Cocos2dxActivity implements PaymentResultWithDataListener {

    public String initiateDataJSONString;

    private AppEventsLogger logger;

    /**
     * Assigned in onCreate after the isTaskRoot check, so FirebaseEvents1 needs a task-root
     * activity to have been created first.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Request code shared by getPhoneNum, which starts the hint picker with it, and the RC_HINT
     * case in onActivityResult.
     */
    private static final int RC_HINT = 2;
    static com.google.android.gms.auth.api.signin.GoogleSignInClient mGoogleSignInClient;

    /**
     * Stays null if onCreate returned early for a non-root instance, which is why Vibrate checks
     * it before use.
     */
    static Vibrator vib;

    /**
     * Together with filepath, names the log files written by writestringtofile: Lgs-1.txt and
     * Lgs-2.txt in the app-specific external directory MyFileStorage.
     */
    private String filename = "Lgs";
    private String filepath = "MyFileStorage";
    /**
     * Holds the one or two files from the most recent writestringtofile call; ShareViaEmail
     * attaches exactly these, so it must run after that call has set them.
     */
    File myExternalFile[];

    /**
     * m_activity, con and app all point at the same instance and are assigned at the top of
     * onCreate. Any static method that dereferences them throws a NullPointerException if it runs
     * before the first onCreate.
     */
    public static Activity m_activity;
    private static Context con;

    public static AppActivity app;

    /**
     * Credentials API client built in onCreate; getPhoneNum passes it to the hint-picker call.
     */
    public static GoogleApiClient apiClient;

    public static String AppsflyerConversionData;
    public static String AppsflyerUid;

    /**
     * Package version name read in onCreate, or "1" when the package lookup fails;
     * returnAppVersion sends it to window.setver.
     */
    static String versionName;

    public static void GetRazorPayKey(final String key) {
    }

    /**
     * Joins two build fields, e.g. product "x1" and model "Y2" give "x1 model Y2".
     */
    public static String getDeviceInfo() {
        return Build.PRODUCT+" model "+ Build.MODEL;
    }

    /**
     * Builds a JSON object that holds "data" and "payid" only when each is non-empty. With just an
     * id pay_A it is {"payid":"pay_A"}, URL-encoded to %7B%22payid%22%3A%22pay_A%22%7D before
     * window.onPaymentSuccess receives it. The game must URL-decode it, and URLEncoder turns
     * spaces into '+'.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        try {
            Log.i("jswrapper", "woeiur092384oiweu - android studio - success");
            Log.i("jswrapper", "paymentID : " + razorpayPaymentId);
            Log.i("jswrapper", "paymentData - " + paymentData);

            JSONObject jsonObject = new JSONObject();
            // paymentData.getData() is a JSONObject, so length() counts its keys; an empty object
            // is left out.
            if (paymentData != null && paymentData.getData().length() > 0) {
                jsonObject.put("data", paymentData.getData());
            }
            if (razorpayPaymentId != null && razorpayPaymentId.length() > 0) {
                jsonObject.put("payid", razorpayPaymentId);
            }
            String Jresult = jsonObject.toString();

            Log.i("jswrapper", "woeiur092384oiweu - android studio - success - " + Jresult);
            String encoded = URLEncoder.encode(Jresult, "utf-8");
            Log.i("jswrapper", "woeiur092384oiweu - android studio - success - 2 - " + encoded);

            // Goes through the quoting overload of sendMessageToCocos, so the encoded text arrives
            // as a JS string literal.
            sendMessageToCocos("onPaymentSuccess", encoded);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }
    /**
     * Only the response text is forwarded, URL-encoded, to window.onPaymentError. A null response
     * makes URLEncoder throw, and the catch below logs it without notifying the game.
     */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        try {
            Log.i("jswrapper","woeiur092384oiweu - check error : " + response);
            sendMessageToCocos("onPaymentError",URLEncoder.encode(response, "utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Asks for fine location under request code 12 when it is not yet granted.
     */
    public static void setPermission(){
        if ( androidx.core.content.ContextCompat.checkSelfPermission( app.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            androidx.core.app.ActivityCompat.requestPermissions( app, new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  }, 12 );
        }
    }

    /**
     * Same request as setPermission but under code 13. onRequestPermissionsResult acts on 13, so
     * only this variant leads on to a location lookup once the user answers.
     */
    public static void setPermission1(){
        if ( androidx.core.content.ContextCompat.checkSelfPermission( app.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            androidx.core.app.ActivityCompat.requestPermissions( app, new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  }, 13 );
        }
    }
    /**
     * Dispatches by the request code given to requestPermissions: 13 continues a location lookup
     * and 11 reopens the photo dialog after a camera grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Re-checks the live permission state instead of grantResults. "-2,-2" is stored only
            // when neither fine nor coarse location is granted; otherwise the fused provider is
            // asked for its last fix.
            case 13: {
                if ( androidx.core.content.ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                    locationStr = "-2,-2";
                    locationManager = null;
                    locProvider = null;
                }
                else{
                    fusedLocationClient.getLastLocation().addOnSuccessListener(app, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.i("jswrapper","location success 1 "  );
                                Log.i("jswrapper","location success 1 " +location.toString());
                                locationStr = location.getLatitude() + "," + location.getLongitude();
                            }
                            else {
                                try {
                                    // The settings prompt is tried only when the GPS provider is
                                    // off and the device has one. Any exception here, such as a
                                    // locationManager already dropped after an earlier fix, is
                                    // only logged, and the fallback below still runs.
                                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(AppActivity.this) &&
                                            app.locationManager != null) {
                                        enableLoc();
                                    }
                                }
                                catch (Exception ex){
                                    Log.i("jswrapper","location is null not found " +ex);
                                }
                                getLocationFromLocationManager();
                            }
                        }
                    });

                }
                return;
            }
            // A granted camera permission reopens the picker dialog rather than the camera, so the
            // user picks "Take Photo" again. A denial or an empty result array leaves nothing to
            // do.
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.selectImage( con );
                }
            }

        }
    }

    /**
     * Order matters: static references and the download controller are set before super.onCreate,
     * and most SDK setup runs only for the task-root instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preloads Razorpay Checkout resources so a later startPayment opens faster.
        Checkout.preload(getApplicationContext());

        apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API).build();

        // Set first so every static bridge method and every listener created below can reach this
        // instance.
        m_activity = this;
        app =this;
        con = AppActivity.this;
        Log.i("jswrapper", "onCreate inside android activity ");

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
           versionName = "1";
        }



        // Shared static controller used by checkDownloadPer, IsFilePresent and DownloadApk; it is
        // built from the application context, not the activity.
        downloadController =  new DownloadController(m_activity.getApplicationContext());

        super.onCreate(savedInstanceState);

        // Web content debugging is on only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


        // A second instance that is not the task root stops here. The static references above
        // already point at it, but SDKs, location, deep links and sign-in are not set up again.
        // onDestroy makes the same check before calling SDKWrapper.onDestroy.
        if (!isTaskRoot()) {
            return;
        }


        SDKWrapper.getInstance().init(this);

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Settings.Secure ANDROID_ID, later sent to the game by returnDeviceID.
        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Starts a background fetch; the result arrives later through setAVDID.
        getAvdId();


        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent intent = getIntent();


        // The pending deep link is reset per launch and taken from the "dl" query parameter of the
        // launch URI. A URI ending in ?dl=table7 gives "table7". A missing parameter, a missing
        // action or missing data leaves it null.
        deeplink = null;
        if (intent != null) {
            Log.i("jswrapper","intent not null ");
            String action = intent.getAction();
            if (action != null){
                Log.i("jswrapper","action not null ");
                Uri data = intent.getData();
                if (data != null) {
                    Log.i("jswrapper","data not null "+ data.toString());

                    deeplink = data.getQueryParameter("dl");

                    Log.i("jswrapper","deeplink : "+deeplink);
                }
            }
        }



        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        logger = AppEventsLogger.newLogger(this);

        FacebookSdk.setIsDebugEnabled(true);

        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Resolved asynchronously, so this can overwrite deeplink after onCreate returns. On
        // success the whole query string, such as "dl=x&utm_src=y", is stored under "utm" in this
        // activity's preferences, and deeplink becomes that link's "dl" parameter.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            String qname = deepLink.getQuery();
                            String utm_src = deepLink.getQueryParameter("utm_src");

                            SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("utm", qname);
                            editor.apply();
                            Log.i("jswrapper"," firebase update deeplink is "+deepLink);
                            Log.i("jswrapper","utm is : "+ qname);
                            deeplink = deepLink.getQueryParameter("dl");
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i("jswrapper","getDynamicLink:onFailure", e);
                    }
                });


        // The listener below is one-shot. It is registered only by getLocationFromLocationManager
        // and removes itself after the first non-null fix.
        locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                Log.i("jswrapper","inside onLocationChanged");
                // A fix is stored as "lat,lng", e.g. 12.97 and 77.59 give "12.97,77.59". It is
                // also persisted under "locationString" so returnAppVersion can fall back to it. A
                // null location stores "-1,-1".
                if ( location != null ){

                    locationStr =  location.getLatitude()+","+location.getLongitude();
                    Log.i("jswrapper","location is 0 : " + locationStr);

                    SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("locationString", locationStr);
                    editor.apply();

                    // Updates are removed while the manager reference is still set; it is dropped
                    // just below.
                    locationManager.removeUpdates(locationListener);
                }
                else{
                    Log.i("jswrapper","location is null not found 0 " );
                    locationStr = "-1,-1";
                }

                // Both paths drop the manager and provider, so the next lookup fetches the service
                // again.
                locationManager = null;
                locProvider = null;

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };

        // Must be assigned before getLastKnownLocation runs, because that method dereferences it
        // directly.
        fusedLocationClient =  LocationServices.getFusedLocationProviderClient(this);

        getLastKnownLocation();


        // The sign-in client asks for an ID token, profile and email. signIn, silentsignIn and
        // signOut all go through this static client.
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestEmail().build());

        sendMessageToCocos("onPaymentSuccess", "xyz");
    }


    /**
     * Builds the GL view with RGB 5-6-5 colour, no alpha, a 16-bit depth buffer and an 8-bit
     * stencil buffer, and hands it to SDKWrapper.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("jswrapper", "onKeyDown" + (keyCode == KeyEvent.KEYCODE_BACK));
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hand the back key to the game instead of closing the activity
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('back');");
                }
            });
            // Returning true consumes the back key, so the activity's default back handling does
            // not run; other keys fall through to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SDKWrapper starts before the superclass does, then in-app messages are shown for the
     * application context.
     */
    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
        com.moengage.inapp.MoEInAppHelper.getInstance().showInApp(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    /**
     * The superclass is not called, so back presses that reach here only notify SDKWrapper.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
    }

    /**
     * Mirrors onCreate: a non-root instance skips SDKWrapper.onDestroy because it never ran the
     * SDK setup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }



    /**
     * The dialog is built on the UI thread because callers such as uploadImage may run elsewhere.
     * Choices are matched by their label text, so renaming an option means changing both the array
     * and the equals checks.
     */
    private void selectImage(Context context) {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        Log.i("jswrapper","0p0p0p0 : inside selectImage0" );

        app.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( AppActivity.this, com.reingames.magicrummy.R.style.AppTheme2 );

                builder.setTitle( "Choose your profile picture" );

                builder.setItems( options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Camera capture needs the CAMERA permission. When denied, the request
                        // uses code 11 and returns, and onRequestPermissionsResult reopens this
                        // dialog on a grant.
                        if ( options[ item ].equals( "Take Photo" ) )
                        {
                            int result = androidx.core.content.ContextCompat.checkSelfPermission(con, Manifest.permission.CAMERA );
                            if ( result == PackageManager.PERMISSION_DENIED )
                            {
                                androidx.core.app.ActivityCompat.requestPermissions( m_activity, new String[]{ Manifest.permission.CAMERA }, 11 );

                                return;
                            }

                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Request code 0 is handled in onActivityResult as a camera thumbnail.
                            startActivityForResult(takePicture, 0);
                        }
                        else if ( options[ item ].equals( "Choose from Gallery" ) )
                        {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                            pickPhoto.setType("image/*");
                            // Request code 1 is handled in onActivityResult as a gallery pick; no
                            // storage permission is requested here.
                            startActivityForResult(pickPhoto , 1);
                        }
                        else if ( options[ item ].equals( "Cancel" ) )
                        {
                            dialog.dismiss();
                        }
                    }
                } );

                builder.show();
            }
        } );
    }


    /**
     * Request code for the location-settings resolution dialog started by enableLoc.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Scales so the longer side equals maxSize, keeping the aspect ratio; smaller images are
     * scaled up too. A 4000x3000 image has ratio 1.333, giving 750x562; 3000x4000 gives 562x750. A
     * square has ratio 1 and takes the else branch, giving 750x750.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Unpacks each ARGB int into R, G, B, A entries. The byte cast makes values signed: 0xFF80C0FF
     * becomes -128, -64, -1, -1. A 750x562 image gives 421500 pixels and 1686000 entries, all
     * serialised as one JSON array string.
     */
    private void sendImageBack(final Bitmap image) {
        int pixelCount = image.getWidth() * image.getHeight();
        int[] pixels = new int[pixelCount];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // Pixels are sent to the game as RGBA bytes
        JSONArray bytes = new JSONArray();
        for (int i = 0; i < pixelCount; i++) {
            int pixel = pixels[i];
            bytes.put((byte) (pixel >> 16 & 0xff));
            bytes.put((byte) (pixel >> 8 & 0xff));
            bytes.put((byte) (pixel & 0xff));
            bytes.put((byte) (pixel >> 24 & 0xff));
        }
        final String pixelData = bytes.toString();

        // evalString must run on the GL thread, so the call is posted there. The JSON array text
        // is placed inside a double-quoted JS string, so the game receives text to parse, plus
        // width and height as numbers.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.uploadedImage(\"" + pixelData + "\"," + image.getWidth() + ","
                        + image.getHeight() + ");");
            }
        });
    }

    /**
     * SDKWrapper sees every result first. The request codes below are acted on only when the
     * returned intent is non-null, so results without data, such as a cancelled picker, end here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        try {
            Log.i("jswrapper", "onActivityResult " + (imageReturnedIntent == null));
        } catch (Exception ex) {
            Log.i("JUSPAY", "checkOnActivityResult " + ex);
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Log.i("jswrapper","onActivityResult "+ requestCode + " resultCode " + resultCode);

        if (imageReturnedIntent != null) {

            try {
                switch (requestCode) {

                    case RC_HINT:

                        // Sent on every hint-picker result, OK or cancelled, so the game can
                        // re-enable its login button.
                        sendMessageToCocos("enableloginbtn");

                        if ( resultCode  == RESULT_OK ){
                            // Obtain the phone number from the result
                            Credential credentials = imageReturnedIntent.getParcelableExtra(Credential.EXTRA_KEY);
                            Log.i("jswrapper","phone numbet is successfull "+credentials.getId());
                            // The credential id from a phone-number hint is the chosen number,
                            // sent to window.setPhoneNum.
                            sendNumberToUI( credentials.getId() );
                        }


                        break;

                    // Request code 3 reports only a cancellation, as
                    // window.downloadapkerror("Unknown").
                    case 3:
                        if (resultCode == RESULT_CANCELED) {
                            sendMessageToCocos("downloadapkerror", "Unknown");
                        }
                        break;
                    case 10:

                        // Request code 10 comes from signIn. Non-OK results send the task's
                        // exception text as the error with an empty token.
                        Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(imageReturnedIntent);
                        if (resultCode == RESULT_OK) {
                            handleSignInResult(task);
                        } else {
                            Log.i("jswrapper", "google sign-in exception message: " + task.getException().toString());
                            Log.i("jswrapper", "google sign-in failed. result code : " + resultCode);
                            GoogleLoginResult("", task.getException().toString());
                        }

                        break;

                    case 0: //camera pictures
                        if (resultCode == RESULT_OK) {
                            // The "data" extra of a capture intent without an output URI is a
                            // small thumbnail bitmap; it is resized so its longer side is 750.
                            Bitmap selectedImage = (Bitmap) imageReturnedIntent.getExtras().get("data");
                            sendImageBack(getResizedBitmap(selectedImage, 750));
                        }
                        break;
                    case 1://gallery pictures

                        if (resultCode == RESULT_OK) {
                            // The picked content is decoded and resized. The game is notified only
                            // inside finally, after the stream closes, so a FileNotFoundException
                            // leaves the stream null and sends nothing.
                            Uri selectedImage = imageReturnedIntent.getData();
                            InputStream imageStream = null;
                            Bitmap yourSelectedImage = null;
                            try {
                                imageStream = getContentResolver().openInputStream(selectedImage);
                                yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                                Log.i("jswrapper", "0p0p0p0 : requestCode = 1 - 0");
                                yourSelectedImage = getResizedBitmap(yourSelectedImage, 750);
                                Log.i("jswrapper", "0p0p0p0 : requestCode = 1 - 1");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (imageStream != null) {
                                    try {
                                        imageStream.close();
                                        Log.i("jswrapper", "0p0p0p0 : requestCode = 1 - 2");
                                        sendImageBack(yourSelectedImage);
                                        Log.i("jswrapper", "0p0p0p0 : requestCode = 1 - 3");
                                    } catch (IOException ioException) {

                                    }
                                }
                            }
                        }
                        break;
                    // Request code 5 comes from ProcessJuspay. The "error" flag defaults to false
                    // when absent. Both branches send the same {"data":...,"provider":"juspay"}
                    // JSON, URL-encoded, and differ only in calling onPaymentSuccess or
                    // onPaymentError.
                    case 5:
                        String processResult = imageReturnedIntent.getStringExtra("process_result");
                        Log.d("JUSPAY", "RECEIVED PROCESS RESULT IN MAIN ACTIVITY" + processResult);
                        boolean isError = imageReturnedIntent.getBooleanExtra("error", false);
                        Log.d("JUSPAY", "RECEIVED DATA RESULT IN MAIN ACTIVITY" + imageReturnedIntent.toString());
                        String JuspayPaymentCallbackData;
                        if (isError == false) {
                            Log.d("JUSPAY", "RECEIVED SUCCESS RESULT IN MAIN ACTIVITY" + processResult);
                            Log.d("JUSPAY", "RECEIVED SUCCESS RESULT STRING IN MAIN ACTIVITY" + processResult.toString());
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("data", imageReturnedIntent.getStringExtra("process_result"));
                                jsonObject.put("provider", "juspay");
                                JuspayPaymentCallbackData = jsonObject.toString();
                                Log.d("JUSPAY", "RECEIVED SUCCESS RESULT IN MAIN ACTIVITY" + JuspayPaymentCallbackData);
                                String encoded = URLEncoder.encode(JuspayPaymentCallbackData,  "utf-8");
                                sendMessageToCocos("onPaymentSuccess", encoded);
                            } catch (UnsupportedEncodingException e) {
                                Log.i("JUSPAY", "error in encoding " + e);
                            }
                        } else {
                            Log.d("JUSPAY", "RECEIVED ERROR RESULT IN MAIN ACTIVITY" + processResult);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("data", imageReturnedIntent.getStringExtra("process_result"));
                                jsonObject.put("provider", "juspay");
                                String Jresult = jsonObject.toString();
                                String encoded = URLEncoder.encode(Jresult,  "utf-8");
                                sendMessageToCocos("onPaymentError", encoded);
                            } catch (UnsupportedEncodingException e) {
                                Log.i("JUSPAY", "error in encoding " + e);
                            }
                        }
                }
            }
            catch ( Exception ex ) {
                Log.i("JUSPAY", "checkOnActivityResult1 " + ex);
            }
        }
    }

    /**
     * Posts window.googleSignInResult(token, error): ("token","") on success and ("", message) on
     * failure.
     */
    void GoogleLoginResult( final String idToken, final String errorMsg ) {

        app.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.googleSignInResult(\""+ idToken +"\",\""+ errorMsg +"\");" );
            }
        });
    }

    /**
     * Static location state read by returnAppVersion. "0,0" means no lookup has finished. "-1,-1"
     * means coarse permission missing, no enabled provider, or a null fix from the listener.
     * "-2,-2" means fine permission missing. Anything else is "lat,lng".
     */
    static String locationStr = "0,0";
    /**
     * Both are set to null after each finished or failed attempt; getLocationFromLocationManager
     * fetches the manager again when it is null.
     */
    private LocationProvider locProvider;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private static com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    private GoogleApiClient googleApiClient;
    static String deviceID;

    /**
     * A pending deep link, set in onCreate or by a dynamic link. returnDeeplinkIfAny sends it once
     * and clears it, and clearDeeplinkIfAny discards it.
     */
    static String deeplink;

    /**
     * Flags live in the named "magicrummysharedpref" file, separate from the activity preferences
     * that hold "utm" and "locationString". An unknown key reads as true.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return context.getSharedPreferences("magicrummysharedpref", MODE_PRIVATE).getBoolean(permission, true);
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        context.getSharedPreferences("magicrummysharedpref", MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
    }

    /**
     * Returns null on both paths; coordinates arrive later in locationStr. Without coarse
     * permission, the prompt is shown only while the "location" flag is still true. The flag is
     * then set to false, so later calls just store "-1,-1" without prompting.
     */
    public static Location getLastKnownLocation() {

        Log.i("jswrapper","location getLastKnownLoaction started");

        if ( androidx.core.content.ContextCompat.checkSelfPermission( app.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            if (isFirstTimeAskingPermission(app.getApplicationContext(), "location")) {
                setPermission1();
            }
            firstTimeAskingPermission(app.getApplicationContext(), "location", false);
            Log.i("jswrapper","location perimssion not granted");
            locationStr = "-1,-1";
            return null;
        }

        // The listener is bound to the activity, so the task's callback is dropped when the
        // activity stops.
        fusedLocationClient.getLastLocation().addOnSuccessListener(app, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    // Logic to handle location object
                    Log.i("jswrapper","location success " );
                    Log.i("jswrapper","location success " +location.toString());
                    locationStr = location.getLatitude() + "," + location.getLongitude();
                }else {

                    // The same fallback as the code-13 permission branch: an optional settings
                    // prompt, then LocationManager.
                    try {
                        if (!app.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && app.hasGPSDevice(AppActivity.con) &&
                                app.locationManager != null) {
                            app.enableLoc();
                        }
                    }
                    catch (Exception ex){
                        Log.i("jswrapper","location is null not found " +ex);
                    }
                    // Location is null, request location updates
                    app.getLocationFromLocationManager();
                }
            }
        });
        return null;
    }

    /**
     * True only when the location service exists and its provider list includes GPS, whether or
     * not GPS is enabled.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Prefers the network provider over GPS. A cached last-known fix is used at once; otherwise
     * the one-shot listener is registered. Any exception, for example a SecurityException, is only
     * logged and leaves locationStr as it was.
     */
    void getLocationFromLocationManager(){

        try {
            String provider = null;
            // An earlier fix or failure drops the manager, so a new request fetches it again.
            if (locationManager == null) locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

            // The fine-permission check comes after the provider queries. When it fails, provider
            // stays null, so nothing below runs.
            if ( androidx.core.content.ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                locationStr = "-2,-2";
                locationManager = null;
                locProvider = null;
            }
            else{
                if (isNetworkEnabled) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (isGPSEnabled) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    locationStr = "-1,-1";
                    Log.i("jswrapper", "location - neither network nor gps enabled");
                    locationManager = null;
                    locProvider = null;
                }
            }
            // Case 2: If there is a provider available (Network or GPS)

            if (provider != null) {

                locProvider = locationManager.getProvider(provider);
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

                // Case 2.1: The last known location is available.
                // Use last known location

                if (lastKnownLocation != null) {
                    Log.i("jswrapper","location success 2 "  );
                    Log.i("jswrapper","location success 2 " +lastKnownLocation.toString());
                    locationStr = lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude();

                    locationManager = null;
                    locProvider = null;
                }
                // Case 2.2: The last known location is not available.
                // Request location updates using Network or GPS provider.
                else {
                    // Both named providers are registered whichever one was picked above, each at
                    // 5000 ms with 0 m minimum distance. The listener removes itself after the
                    // first fix, which stops both.
                    locationManager.requestLocationUpdates("network",5000,0,locationListener);
                    locationManager.requestLocationUpdates("gps",5000,0,locationListener);
                }
            }
        }
        catch ( Exception ex ){
            Log.i("jswrapper", "Get location Fail ");
        }

    }


    /**
     * Same as getLastKnownLocation; the result reaches the game later through locationStr and
     * returnAppVersion.
     */
    public static void getLocationToBeCalledFromCocos(){
        getLastKnownLocation();
    }


    /**
     * Runs only while googleApiClient is null, so the settings check and its dialog happen on the
     * first call per activity; later calls do nothing. A suspended connection reconnects.
     */
    private void enableLoc() {

        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                            Log.d("Location error","Location error " + connectionResult.getErrorMessage());
                        }
                    }).build();
            googleApiClient.connect();

            // Asks for high accuracy with a 30 s interval and a 5 s fastest interval.
            // setAlwaysShow requests that the resolution dialog be shown.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            LocationServices.SettingsApi.checkLocationSettings(
                    googleApiClient,
                    builder.build()
            ).setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                @Override
                public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                    final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();

                    // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog under
                    // REQUEST_LOCATION; other statuses are ignored, and a failed start is
                    // swallowed.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(AppActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the device-wide location settings, whereas openlocationsetting opens this app's
     * details page; both use request code 1004.
     */
    public static void opensystemlocationsetting(){

        app.callActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * A malformed payload throws JSONException to the caller before the Juspay SDK is touched.
     */
    public void initiateJuspaySdk(String jsonPayload) throws JSONException {
        Log.i("jswrapper","Initiate juspay  " + jsonPayload);
        JSONObject juspayObject = new JSONObject(jsonPayload);
        HyperServiceHolder hyperSdk = new HyperServiceHolder(getApplicationContext());

        hyperSdk.initiate(juspayObject);
    }

    /**
     * Builds a fresh holder from the application context and asks it whether the SDK is initiated.
     */
    public static boolean getIsJusPayInitialized() {
        HyperServiceHolder hyperSdk = new HyperServiceHolder(app.getApplicationContext());
        return hyperSdk.isInitiated();
    }

    public static void CallInitJuspay(String jsonPayload) throws JSONException {
        app.initiateJuspaySdk(jsonPayload);
    }

    public void TerminateJustPay(){
    }


    public static void TerminateJustPayInitialize(){
        app.TerminateJustPay();
    }

    /**
     * Starts ProcessJusPayActivity with the raw payload as "payloadValue" under request code 5,
     * only when the SDK reports it is initiated. Otherwise nothing happens and the game gets no
     * reply. The result is handled in onActivityResult case 5.
     */
    public void ProcessJuspay(String jsonPayload){
        try {
            if ( getIsJusPayInitialized() ) {
                Log.i("jswrapper","json object is "+jsonPayload);
                Intent i = new Intent(this, ProcessJusPayActivity.class);
                i.putExtra("payloadValue", jsonPayload);
                startActivityForResult(i, 5);
            }
        }
        catch ( Exception ex ) {
            Log.i("JUSPAY", "checkOnActivityResult1 " + ex);
        }
    }

    public static void ProceessJuspaySdk(String jsonPayload){

        Log.i("jswrapper","juspay process  "+ jsonPayload);
        app.ProcessJuspay(jsonPayload);

    }

    public static void openlocationsetting(){

        Log.i("jswrapper", "OpenLocationSetting");
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", app.getApplicationContext().getPackageName(), null);
        i.setData(uri);
        app.callActivityForResult(i);

    }

    /**
     * Starts the SMS retriever on each call, then shows the phone-number hint picker under
     * RC_HINT. The chosen number comes back through onActivityResult and sendNumberToUI.
     */
    public static void getPhoneNum(){

        setSmsRetreival();

        Log.i("jswrapper","start phone number fetching");

        Log.i("jswrapper","start phone number fetching 1 "+(apiClient == null));

        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        Log.i("jswrapper","start phone number fetching 2 " + (hintRequest == null) );
        PendingIntent intent = com.google.android.gms.auth.api.Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);

        Log.i("jswrapper","start phone number fetching 3" +(intent == null) + " and "+ (intent.getIntentSender() == null) );

        try {
            // Started from m_activity so the result arrives in this activity's onActivityResult.
            m_activity.startIntentSenderForResult(
                    intent.getIntentSender(),
                    RC_HINT,
                    null,
                    0,
                    0,
                    0
            );
        } catch (IntentSender.SendIntentException e) {
            Log.i("phone error ","Could not start hint picker Intent", e);
        }
    }

    /**
     * Success and failure of starting the retriever are only logged; the game is not told either
     * way.
     */
    public static void setSmsRetreival(){

// Start listening for an SMS retrieve request.
        Log.i("jswrapper","phone setSmsRetreival");
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(m_activity.getApplicationContext()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("jswrapper","phone addOnSuccessListener");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("jswrapper","phone addOnFailureListener", e);
            }
        });
    }

    /**
     * Posts window.setPhoneNum with the number between double quotes.
     */
    void sendNumberToUI( final  String result )
    {

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.setPhoneNum(\""+ result +"\");" );
            }
        });
    }

    /**
     * Posts to the GL thread twice, outer then inner, before extracting the code. The first run of
     * six digits wins: "Use 482913 now" gives "482913", and "9876543" gives "987654". "Code 12345"
     * has no match and sends an empty string.
     */
    public static void returnOtpFetched( final String result )
    {

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Pattern p = Pattern.compile("(\\d{6})");
                            Matcher m = p.matcher(result);
                            String code = "";
                            if (m.find()) {
                                code = m.group(0);
                            }


                            Cocos2dxJavascriptJavaBridge.evalString("window.otprec(\""+ code +"\");" );

                        }
                        catch ( Exception ex ){
                            Log.i("jswrapper", "Exception in returning avd id ");
                        }
                    }
                });

            }
        });
    }

    /**
     * Calls a no-argument window function, so methodname must be a plain JS identifier.
     */
    public static void sendMessageToCocos(final String methodname){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window."+methodname+"();");
            }
        });
    }

    /**
     * The value uses Java's double formatting: 3 becomes 3.0 and 1e7 becomes 1.0E7, both valid JS
     * numbers.
     */
    public static void sendMessageToCocos(final String methodname, final double value){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window."+methodname+"("+ value +");");
            }
        });
    }

    public static void sendMessageToCocos(final String methodname, final String value){
        // Escape the value so it stays inside the JS string literal
        final String quoted = JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window."+methodname+"("+ quoted +");");
            }
        });
    }

    /**
     * Sends the version to window.setver, then the location to window.setLoc.
     */
    public static void returnAppVersion(){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.setver(\""+ versionName +"\");" );
            }
        });
        // While the location still holds one of the placeholder values, the last fix saved by the
        // listener is read back from the activity preferences. With nothing saved, the placeholder
        // is sent as is.
        if(locationStr == "0,0" || locationStr == "-1,-1" || locationStr == "-2,-2"){
            SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getPreferences(Context.MODE_PRIVATE);
            String str = sharedPreferences.getString("locationString", null);
            if(str != null){
                locationStr = str;
            }
        }

        sendMessageToCocos("setLoc", locationStr);
    }

    /**
     * Sign-out failures, including a client not yet created, are swallowed.
     */
    public static void signOut() {

        try {
            mGoogleSignInClient.signOut();
        } catch (Exception e) {

        }
    }

    /**
     * On success window.silentsigningoogle receives the ID token. Any failure, such as no
     * previously signed-in account, sends nothing to the game.
     */
    public static void silentsignIn() {
        try {
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            // The task may still be running: its result is read once it completes.
            task.addOnCompleteListener(completed -> {
                try {
                    GoogleSignInAccount account = completed.getResult(ApiException.class);
                    sendMessageToCocos("silentsigningoogle", account.getIdToken() );
                } catch (Exception e) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The account picker result comes back as request code 10 in onActivityResult.
     */
    public static void signIn() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        app.startActivityForResult(signInIntent, 10);
    }

    /**
     * The ID token is sent before the photo URL is logged. An ApiException sends its message with
     * an empty token, and a NullPointerException is reported the same way.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            GoogleLoginResult( account.getIdToken(), "" );

            Log.i("jswrapper", "Google alskdfj API image URL : " + account.getPhotoUrl().toString());

            // Signed in successfully
            Log.i("jswrapper", "Google Signed in successfully");

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.i("jswrapper", "google signInResult:failed code=" + e.getStatusCode());
            GoogleLoginResult( "", e.getMessage() );
        }catch(NullPointerException ex){

            Log.i("jswrapper", "google signInResult:null pointer exception . failed code=" + ex.getMessage());
            GoogleLoginResult( "", ex.getMessage() );
        }
    }

    /**
     * af_payload must be a JSON array of [key, value] pairs.
     * [["af_revenue","100"],["af_currency","INR"]] gives {af_revenue:"100", af_currency:"INR"}.
     * Values are read with getString, so numbers become strings; a repeated key keeps its last
     * value. Malformed input throws JSONException to the caller.
     */
    public static void AppsflyerEvents ( String af_event_name, String af_payload) throws JSONException {

        Log.i("jswrapper","AppsflyerEvents starting " + af_event_name);
        Log.i("jswrapper","AppsflyerEvents starting map " + af_payload.toString());

        JSONArray jObject = new JSONArray(af_payload);

        Map<String,Object> afJsonObject = new HashMap<>();


        Log.i("jswrapper","AppsflyerEvents starting map " + afJsonObject);


        for (int i =0; i < jObject.length(); i++){
            JSONArray keyValueObject = jObject.getJSONArray(i);
            String key = keyValueObject.getString(0);
            Log.i("jswrapper","AppsflyerEvents starting key " + key);
            String value = keyValueObject.getString(1);
            Log.i("jswrapper","AppsflyerEvents starting value " + value);
            afJsonObject.put(key,value);
        }


        Log.i("jswrapper","AppsflyerEvents Name : " + af_event_name);


        AppsFlyerLib.getInstance().logEvent(m_activity, af_event_name, afJsonObject);

    }


    /**
     * Logs one event with a single string parameter, e.g. ("level_end","level","7") sends
     * level_end with level="7".
     */
    public static void FirebaseEvents1 ( String eventName, String ReceiverKey, String LevelNo ) {

        Log.i("jswrapper", "1 Firebase Events Name starting " + eventName);
        Bundle bundle = new Bundle();
        bundle.putString(ReceiverKey, LevelNo);
        Log.i("jswrapper","1 Firebase Events Name : " + eventName);

        mFirebaseAnalytics.logEvent( eventName, bundle );
    }

    /**
     * Uses the logger created in onCreate.
     */
    private void FacebookEvents ( String eventName ) {

        logger.logEvent(eventName);
    }


    public static void UpdateAppsflyerCustomerId ( String customId ) {

        MyApplication.setCustomerId(customId);
    }

    /**
     * Sets the Android id, brand and model as MoEngage user attributes; any failure is only
     * logged.
     */
    public static void UpdateMoengageAttributes ( String userId ) {

        try {
            Log.i("jswrapper", "MOE UpdateMoengageAttributes " + userId);

            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.i("jswrapper", "MOE DEVICE android id " + androidId);

            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUserAttribute(app.getApplicationContext(), "UserAndroidId", androidId);
            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUserAttribute(app.getApplicationContext(), "DeviceBrand", Build.BRAND);
            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUserAttribute(app.getApplicationContext(), "DeviceModel", Build.MODEL);
            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUserAttribute(app.getApplicationContext(), "DeviceModel", Build.MODEL);
        }
        catch ( Exception ex ) {
            Log.i("Moengage", "UpdateMoengageAttributes " + ex);
        }
    }

    public static void UpdateMoengageUniqueId ( String uniqueId ) {

        try {
            Log.i("jswrapper", "MOE setUniqueId " + uniqueId);
            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUniqueId(app.getApplicationContext(), uniqueId );
        }
        catch ( Exception ex ) {
            Log.i("Moengage", "UpdateMoengageUniqueId " + ex);
        }
    }

    /**
     * The name serves as both event name and attribute key: ("level_up","5") tracks level_up with
     * {level_up:"5"}.
     */
    public static void UpdateMoengageEvent ( String eventAndAttributeName, String eventValue ) {

        try {
            Properties properties = new Properties();
            properties.addAttribute(eventAndAttributeName, eventValue);
            com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.trackEvent(app.getApplicationContext(), eventAndAttributeName, properties);
        }
        catch ( Exception ex ) {
            Log.i("Moengage", "UpdateMoengageEvent " + ex + "eventAndAttributeName " + eventAndAttributeName + "eventValue " + eventValue );
        }
    }

    /**
     * Opens the system share chooser with plain text; the heading goes in as the subject.
     */
    public static void shareMsg ( String heading, String msgBody ) {
        Log.i("jswrapper", "shareMsg " + heading + " shareBodyn " + msgBody);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, heading);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
        app.startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * API 26 and above use a 200 ms one-shot at default amplitude; older versions use the
     * deprecated 500 ms call.
     */
    public static void Vibrate () {

        if ( vib == null )
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vib.vibrate(500);
        }
    }

    /**
     * Log files are written only when the storage state is MEDIA_MOUNTED and not
     * MEDIA_MOUNTED_READ_ONLY.
     */
    private static boolean isExternalStorageAvailable() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return true;
        }
        return false;
    }
    private static boolean isExternalStorageReadOnly() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored id, or null if it has not been set.
     */
    public static String AppsflyerUID () {
        Log.i("jswrapper", "AppsflyerUid :" + AppsflyerUid );
        return AppsflyerUid;
    }

    /**
     * Sends the conversion data URL-encoded to window.onConversionDataSuccessAppsflyer. A null
     * value makes URLEncoder throw a NullPointerException, which this catch does not handle.
     */
    public static void ConversionDataAppsflyer () {
        try {
            sendMessageToCocos("onConversionDataSuccessAppsflyer", URLEncoder.encode(AppsflyerConversionData,  "utf-8"));
        }
        catch ( UnsupportedEncodingException e ) {
            Log.i("onConversionDataSuccess", "error in processing appsflyer data  " + e);
        }
    }



    /**
     * Passes the arguments to writestringtofile in a different order: filesize moves to sixth
     * place, as bytesTobeReadFromTail, before osVersion.
     */
    public static void WriteStringToFile(  String mailSubject, String logsString, String userMailTo, String userID, String appVersion, String osVersion,
                                           String DevId, String device, String subDialogMsg, int filesize ){

        Log.i("jswrapper","devID: "+DevId + " osversion: "+osVersion);
        Log.i("jswrapper","sldkjflksa : size - 6 : " + filesize );
        app.writestringtofile( mailSubject, logsString, userMailTo, userID, appVersion, filesize, osVersion, DevId, device, subDialogMsg);
    }

    /**
     * Clears by storing an empty string rather than removing the key, so returnDeepLinkUtm returns
     * "" either way.
     */
    public static void clearDeepLinkUtm() {
        SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("utm", "");
        editor.apply();
    }

    public static String returnDeepLinkUtm() {
        SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getPreferences(Context.MODE_PRIVATE);
        return sharedPreferences.getString("utm", "");
    }

    /**
     * Posts window.setdid with the ANDROID_ID read in onCreate; it is null for a non-root
     * instance, which never read it.
     */
    public static void returnDeviceID(){
        Log.i("jswrapper","returning device id "+ deviceID);
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.setdid(\""+ deviceID +"\");" );
            }
        });
    }

    static String avdID;

    /**
     * Fetches the advertising id off the main thread. Each failure becomes a text such as
     * "Adv_notfound_IOException_<message>". onPostExecute runs on the main thread, stores avdID
     * and pushes window.setAVDID.
     */
    public void getAvdId(){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String adId = "";
                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    adId = "Adv_notfound_"  + "GooglePlayServicesNotAvailableException_" +  e.getMessage();
                    return adId;
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    adId = "Adv_notfound_" + "GooglePlayServicesRepairableException_" +  e.getMessage();
                    return adId;
                } catch (IOException e) {
                    e.printStackTrace();
                    adId = "Adv_notfound_" +"IOException_"  +  e.getMessage();
                    return adId;
                }
                try {
                    adId = adInfo.getId(); // advertising id
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    adId = "Adv_notfound_" + "NullPointerException_" +  e.getMessage();
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String result) {
                avdID = result;
                sendMessageToCocos("setAVDID", result);
            }
        }.execute(new Void[0]);

    }

    /**
     * Re-sends the stored id; before getAvdId finishes it sends the text "null".
     */
    public static void returnAvdID(){

        try {
            Log.i("jswrapper","returning device id "+ avdID);
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.setAVDID(\""+ avdID +"\");" );
                }
            });
        }
        catch ( Exception ex ){
            Log.i("jswrapper", "Exception in returning avd id ");
        }
    }

    public static void clearDeeplinkIfAny() {
        deeplink = null;
    }

    /**
     * One-shot delivery: does nothing while no link is pending. Otherwise it posts to the GL
     * thread, sends the link and clears it. The value is read inside the runnable, so it is the
     * one current when that runnable runs.
     */
    public static void returnDeeplinkIfAny(){
        Log.i("jswrapper","returnDeeplinkIfAny (deeplink == null) = "+ (deeplink == null));
        if ( deeplink == null ) {
            return;
        }

        app.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Log.i("jswrapper","returnDeeplinkIfAny deeplink is  = "+deeplink);
                sendMessageToCocos("setdeeplink", deeplink);
                deeplink = null;
            }
        });
    }

    /**
     * Asks the download controller for progress on the UI thread.
     */
    public static void checkDownloadPer() {

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadController.checkProgress();
            }
        });

    }

    static DownloadController downloadController;
    static boolean isNonPlayAppAllowed;

    /**
     * The arguments are handed to the controller swapped, URL first, then version code.
     */
    public static boolean IsFilePresent( String versionCode, String downloadURL ) {
        Log.i("jswrapper","IsFilePresent 1 "  );
        boolean isFileAlreadyDownloaded = downloadController.isFileAlreadyDownloaded( downloadURL, versionCode );
        Log.i("jswrapper","IsFilePresent 2 "+ isFileAlreadyDownloaded  );
        return isFileAlreadyDownloaded;
    }

    /**
     * fromLoadingScene is passed to enqueueDownload first. isNonPlayAppAllowed is set to true
     * before the setting is read, and the read value is only logged. The download is therefore
     * enqueued whether or not the setting is found.
     */
    public static void DownloadApk(final String downloadURL, final String versionCode, final boolean fromLoadingScene){

        Log.i("jswrapper","DownloadApk called "+ downloadURL + " version "+ versionCode + " is soft update " + fromLoadingScene );

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNonPlayAppAllowed = true;

                try {
                    int installNonMarketApps = Settings.Secure.getInt(AppActivity.m_activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                    Log.i("jswrapper","isNonPlayAppAllowed "+installNonMarketApps );

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                if ( isNonPlayAppAllowed  )
                {
                    Log.i("jswrapper","start download now "+ isNonPlayAppAllowed );
                    Log.i("jswrapper","start download now "+ downloadController.isFileAlreadyDownloaded(downloadURL, versionCode) );

                    downloadController.enqueueDownload( fromLoadingScene, downloadURL, versionCode );
                }

            }
        });
    }

    /**
     * Builds yyyy-MM-dd with zero padding, e.g. (2001,3,7) gives "2001-03-07" and (1999,12,25)
     * gives "1999-12-25". The month is used as given, with no shift.
     */
    private void showDate(int year, int month, int day) {
        String format = year + "-";
        if (month > 9) format += month + "-";
        else format += "0" + month + "-";
        if (day > 9) format += day;
        else format += "0" + day;

        sendMessageToCocos("receiveDOB", format);

    }

    /**
     * Request code 1004 has no case in onActivityResult, so these results go only to the
     * superclass and SDKWrapper.
     */
    public void callActivityForResult(Intent intent) {
        startActivityForResult(intent, 1004);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the target package is missing, which
     * becomes window.whatsAppMsgError. Setting the package restricts the chooser to that app.
     * Other exceptions are only logged.
     */
    public void OpenWhatsAppAndroid(String msg) {

        try {
            PackageManager packageManager = app.getPackageManager();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            PackageInfo info=packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(i, "Share with"));
        }
        catch (PackageManager.NameNotFoundException ex){
            Log.d(TAG, "OpenWhatsAppAndroid: not installed"+ex);
            sendMessageToCocos("whatsAppMsgError", "Whatsapp not installed");
        }
        catch (Exception ex){
            Log.d(TAG, "OpenWhatsAppAndroid: not installed2"+ex);

        }
    }

    /**
     * true locks the screen to landscape, false to portrait.
     */
    public static void ChangeOrientation(boolean stricLandScapeMode) {
        try
        {
            Log.d(TAG, "ChangeOrientation: "+stricLandScapeMode);
            if(stricLandScapeMode) {
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "EXCEPTION ChangeOrientation: "+e);
        }
    }

    public static void openWhatsApp(final String msg){
        try {
            app.OpenWhatsAppAndroid(msg);
        }catch (Exception ex){
            Log.d(TAG, "EXCEPTION openWhatsApp: "+ex);
        }
    }

    public static void OpenDatePicker(int year, int month, int day) {

        Log.i("jswrapper", "=-ioioi : inside AppActivity : " + year + "/" + month + "/" + day);

        app.setDate(year, month, day);
    }

    /**
     * The date is stored in the static fields before DatePickers is started, so they are set
     * before that activity launches.
     */
    public void setDate(int year, int month, int day) {
        AppActivity.year = year;
        AppActivity.month = month;
        AppActivity.day = day;
        Intent i = new Intent(AppActivity.app, DatePickers.class);
        AppActivity.app.startActivity(i);
    }


    public static void uploadImage(){
        Log.i("jswrapper", "0p0p0p0 : inside uploadImage0");

        app.selectImage( con );
    }

    /**
     * Last date passed to OpenDatePicker, stored by setDate.
     */
    public static int year, month, day;




    private Context conte;

    private void LoginUserMoEnagage ( String userId ) {

        com.moengage.core.analytics.MoEAnalyticsHelper.INSTANCE.setUniqueId(getApplication(), userId);
    }


    /**
     * bytesTobeReadFromTail is in KB; call K = 1024 times it. With 6, K = 6144. A 5000-byte log
     * fits in one file, written whole to Lgs-1. A 20000-byte log is over 2K: Lgs-1 gets bytes
     * 13856-19999, Lgs-2 gets 7712-13855, and the earlier bytes are dropped. A 10000-byte log
     * falls between: Lgs-1 gets 3856-9999 and Lgs-2 gets 0-3855.
     */
    public void writestringtofile( String mailSubject, String logsString, String userMailTo, String userID, String appVersion, int bytesTobeReadFromTail, String osVersion, String DevId, String device, String subDialogMsg) {
        try {

            byte[] data = logsString.getBytes();

            Log.i("jswrapper", "sldkjflksa : size of logs : 1 : "+ data.length );
            Log.i("jswrapper", "sldkjflksa : size - 5 : " + bytesTobeReadFromTail );

            if ( data.length <= 1024 * bytesTobeReadFromTail ) {
                myExternalFile = new File[1];
                myExternalFile[ 0 ] = new File( getExternalFilesDir( filepath ), filename + "-1" + ".txt" );

                // Files are written only to writable storage. The File objects are still recorded,
                // so ShareViaEmail attaches them even when nothing was written.
                if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                    FileOutputStream fos = new FileOutputStream( myExternalFile[ 0 ] );
                    fos.write( data );
                    fos.close();
                }
            }
            else if ( data.length > 1024 * 2 * bytesTobeReadFromTail )
            {
                myExternalFile = new File[2];

                myExternalFile[ 0 ] = new File( getExternalFilesDir( filepath ), filename + "-1" + ".txt" );

                if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                    FileOutputStream fos = new FileOutputStream( myExternalFile[ 0 ] );
                    fos.write( data, data.length - 1024 * bytesTobeReadFromTail, 1024 * bytesTobeReadFromTail );
                    fos.close();
                }


                myExternalFile[ 1 ] = new File( getExternalFilesDir( filepath ), filename + "-2" + ".txt" );

                if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                    FileOutputStream fos = new FileOutputStream( myExternalFile[ 1 ] );
                    fos.write( data, data.length - 2 * 1024 * bytesTobeReadFromTail, 1024 * bytesTobeReadFromTail );
                    fos.close();
                }

            }
            else {
                myExternalFile = new File[2];

                myExternalFile[ 0 ] = new File( getExternalFilesDir( filepath ), filename + "-1" + ".txt" );

                if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
                    FileOutputStream fos = new FileOutputStream( myExternalFile[ 0 ] );
                    fos.write( data, data.length - 1024 * bytesTobeReadFromTail  , 1024 * bytesTobeReadFromTail );
                    fos.close();
                }

                myExternalFile[ 1 ] = new File(getExternalFilesDir( filepath ), filename + "-2" + ".txt");

                if ( isExternalStorageAvailable() && !isExternalStorageReadOnly() ) {
                    FileOutputStream fos = new FileOutputStream( myExternalFile[ 1 ] );
                    fos.write( data, 0, data.length - 1024 * bytesTobeReadFromTail );
                    fos.close();
                }
            }


            // Mailing runs only after every write succeeded; a FileNotFoundException or
            // IOException ends the method before the email is offered.
            ShareViaEmail( filepath, filename + mailSubject, userMailTo, userID, appVersion, osVersion, DevId, device, subDialogMsg );
        } catch (FileNotFoundException e) {
            Log.i("jswrapper","FileNotFoundException");
        }
        catch (IOException e) {
            Log.i("jswrapper","IOException");
        }
    }

    /**
     * Attaches whatever myExternalFile holds. On API 24 and above URIs come from a FileProvider
     * with authority package name + ".provider"; older versions use file URIs. One file uses
     * ACTION_SEND, two use ACTION_SEND_MULTIPLE. The chooser opens only when some app can handle
     * the intent.
     */
    private void ShareViaEmail(String folder_name, String file_name, String email_addr, String userID, String appVersion, String OSvers, String DevId, String deviceNm, String subDialogMsg) {
        try {


            if ( myExternalFile.length == 1 ) {

                Uri uri;

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", myExternalFile[ 0 ]);
                } else {
                    uri = Uri.fromFile(myExternalFile[ 0 ]);
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email_addr});

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Complete Logs Until Internet Disconnection Dialog" + "\n"
                        + "App Ver : " + appVersion + "\n"
                        + "User ID : " + userID + "\n" + " Dev id : " + DevId + "\n"
                        + "OS Ver : " + OSvers + "\n" + " Device : " + deviceNm);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subDialogMsg);

                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                Log.i("jswrapper", "URI 0 : " + myExternalFile[ 0 ].toURI());

                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(emailIntent, "Share"));
                }
            } else if ( myExternalFile.length == 2 ) {

                Uri uri1, uri2;

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    uri1 = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", myExternalFile[ 0 ] );
                }
                else {
                    uri1 = Uri.fromFile( myExternalFile[ 0 ] );
                }

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    uri2 = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", myExternalFile[ 1 ] );
                }
                else {
                    uri2 = Uri.fromFile( myExternalFile[ 1 ] );
                }


                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri1);
                uris.add(uri2);

                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email_addr});
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Complete Logs Until Internet Disconnection Dialog" + "\n"
                        + "App Ver : " + appVersion + "\n"
                        + "User ID : " + userID + "\n" + " Dev id : " + DevId + "\n"
                        + "OS Ver : " + OSvers + "\n" + " Device : " + deviceNm);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subDialogMsg);

                Log.i("jswrapper", "URI 0 : " + myExternalFile[ 0 ].toURI());
                Log.i("jswrapper", "URI 1 : " + myExternalFile[ 1 ].toURI());

                if ( emailIntent.resolveActivity(getPackageManager()) != null ) {
                    startActivity(Intent.createChooser(emailIntent, "Share"));
                }
            }
        }
        catch ( Exception ex ) {
            Log.i("jswrapper","Exception in Emailing : "+ ex.getMessage());
        }
    }


    /**
     * The result returns through the PaymentResultWithDataListener callbacks on this activity.
     * Keys such as "theme.color" and "prefill.email" are put as literal dotted names. The amount
     * goes in as a string, and "retry" carries enabled and max_count. Exceptions while building or
     * opening are only logged.
     */
    public void startPayment(final String key, final String name, final String description, final String image, final String order, final String themeColor, final String currency, final String amount, final String email, final String contact, final boolean is24x7, final int timers) {
        /**
         * You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        final Activity activity = this;

        final Checkout co = new Checkout();


        co.setKeyID(key);


        try {
            JSONObject options = new JSONObject();
            options.put("name", name);
            options.put("description", description);
            options.put("image", image);
            options.put("order_id", order);
            options.put("theme.color", themeColor);
            options.put("currency", currency);
            options.put("amount", amount);
            options.put("prefill.email", email);
            options.put("prefill.contact", contact);
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", is24x7);
            retryObj.put("max_count", timers);
            options.put("retry", retryObj);

            co.open(activity, options);

        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }
}
