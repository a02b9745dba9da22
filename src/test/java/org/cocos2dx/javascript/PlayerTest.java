/*
 * Drives AppActivity under Robolectric through each feature the game calls from JavaScript:
 * location, settings screens, phone number and SMS code, Google sign-in, date of birth and profile
 * picture. Each test starts the activity from the launcher intent, calls its static entry points,
 * answers its permission requests, activity results and broadcasts by hand, and then checks the
 * scripts that App.received returns under a function name. AppActivity keeps its location answer
 * in the static locationStr, which the tests read directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * These arrays are shaped like the arguments Android passes to onRequestPermissionsResult,
     * with one entry each, so a test can answer a permission request by hand.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    /** Stands for Google's sign-in service: a silent sign-in ends when the test answers it. */
    @Implements(GoogleSignInClient.class)
    public static class SilentSignIn {
        /**
         * Holds the task source of the latest silentSignIn() call. The task stays unanswered until
         * the test calls setResult on it. It is static because Robolectric builds the shadow
         * itself, so the test has no handle to the instance.
         */
        static TaskCompletionSource<GoogleSignInAccount> answer;

        @Implementation
        protected Task<GoogleSignInAccount> silentSignIn() {
            return (answer = new TaskCompletionSource<>()).getTask();
        }
    }

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // get() gives the started AppActivity. Starting it already asks for the fine-location
        // permission, which the first test checks.
        activity = App.start(App.launcher()).get();
    }

    /**
     * Grants through the application's shadow, so the activity's later permission checks pass.
     * This does not deliver onRequestPermissionsResult; tests call that themselves.
     */
    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * Builds a fix tagged with the network provider, which is the provider the look-up test
     * enables.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void locationPermissionIsAskedOnceAndItsDenialTold() {
        // "-1,-1" is the value before any answer. Launching already asked for permission with
        // request code 13 and opened the system permission screen.
        assertEquals("-1,-1", AppActivity.locationStr);
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A second call while the request is pending starts nothing more, so the permission screen
        // is shown only once.
        AppActivity.getLocationToBeCalledFromCocos();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Answering request 13 with a denial sets the string to "-2,-2".
        activity.onRequestPermissionsResult(13, FINE, DENIED);
        assertEquals("-2,-2", AppActivity.locationStr);
    }

    /** One LocationManager look-up, as when the fused client has no location. */
    private String lookUp(LocationManager manager) throws Exception {
        // locationManager is private, so reflection puts the test's manager into the activity
        // before each look-up; the answer is read back from locationStr.
        Field field = AppActivity.class.getDeclaredField("locationManager");
        field.setAccessible(true);
        field.set(activity, manager);
        activity.getLocationFromLocationManager();
        return AppActivity.locationStr;
    }

    @Test
    public void locationManagerGivesTheLastKnownOrTheNextUpdate() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Before any grant, the look-up gives "-2,-2", the same value as a denied request.
        assertEquals("-2,-2", lookUp(manager));
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both the network and GPS providers off, the look-up gives "-1,-1".
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("-1,-1", lookUp(manager));

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider on and a last known fix, latitude and longitude are joined by
        // a comma; for example, 12.5 and 77.25 give "12.5,77.25".
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(12.5, 77.25));
        assertEquals("12.5,77.25", lookUp(manager));

        // Without a last known fix, the string keeps its old value until an update arrives.
        // simulateLocation delivers one, and App.idle runs the main looper so the update is
        // handled.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        assertEquals("12.5,77.25", lookUp(manager));
        shadowOf(manager).simulateLocation(at(19.0, 72.75));
        App.idle();
        assertEquals("19.0,72.75", AppActivity.locationStr);
        // The update is also stored in the activity's private preferences under locationString.
        assertEquals("19.0,72.75", activity.getPreferences(Context.MODE_PRIVATE).getString("locationString", null));
    }

    @Test
    public void settingsScreensOpen() {
        AppActivity.opensystemlocationsetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, App.nextStarted(activity).intent.getAction());
        AppActivity.openlocationsetting();
        Intent app = App.nextStarted(activity).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getAction());
        // The app-details screen is aimed at this package through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), app.getDataString());
    }

    /**
     * Sends the broadcast the SMS retriever sends, with a status and a message, to the receiver
     * the activity registered for SMS_RETRIEVED_ACTION.
     */
    private void sms(Status status, String message) {
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, status).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
    }

    @Test
    public void phoneNumberComesFromTheHintPickerAndTheOtpFromTheSms() {
        AppActivity.getPhoneNum();
        // getPhoneNum opens the phone-number hint picker through an IntentSender with request code
        // 2.
        assertEquals(2, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876543210").build());
        // A picked credential sends its id to setPhoneNum. Both the picked result and the canceled
        // one send enableloginbtn, hence the count of two.
        activity.onActivityResult(2, Activity.RESULT_OK, picked);
        activity.onActivityResult(2, Activity.RESULT_CANCELED, new Intent());
        assertEquals(2, App.received("enableloginbtn").size());
        assertEquals(List.of("window.setPhoneNum(\"+919876543210\");"), App.received("setPhoneNum"));

        // the SMS retriever's broadcast: an SMS, its timeout, an SMS without six digits
        sms(Status.RESULT_SUCCESS, "<#> 482913 is your code, not 12345");
        sms(Status.RESULT_TIMEOUT, null);
        sms(Status.RESULT_SUCCESS, "code 12345");
        // Three broadcasts give two scripts. The first is the code 482913, taken from the
        // six-digit run and not from 12345. The second is one empty code; the remaining case sends
        // nothing.
        assertEquals(List.of("window.otprec(\"482913\");", "window.otprec(\"\");"), App.received("otprec"));
    }

    @Test
    @Config(shadows = SilentSignIn.class, instrumentedPackages = "com.google.android.gms.auth.api.signin")
    public void googleSignInGivesTheIdTokenOrTheError() throws Exception {
        AppActivity.signIn();
        // signIn starts Google's sign-in screen with request code 10.
        assertEquals(10, App.nextStarted(activity).requestCode);
        // An account built from JSON that holds the id token "token-1".
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"token-1\","
                + "\"photoUrl\":\"https://photos.example/1.png\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[\"profile\"]}");
        // A success result carries the account and status under the extra names the sign-in
        // library reads, so the game gets "token-1" with an empty error.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // A canceled result with no account becomes an ApiException. Its text goes into the second
        // argument, with an empty token.
        activity.onActivityResult(10, Activity.RESULT_CANCELED, new Intent());
        List<String> results = App.received("googleSignInResult");
        assertEquals("window.googleSignInResult(\"token-1\",\"\");", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("window.googleSignInResult(\"\",\"com.google.android.gms.common.api.ApiException"));
        assertEquals(2, results.size());

        AppActivity.silentsignIn();
        // Ending the shadow's task with the account sends only the token to silentsigningoogle.
        SilentSignIn.answer.setResult(account);
        assertEquals(List.of("window.silentsigningoogle(\"token-1\");"), App.received("silentsigningoogle"));
        // The test passes here if signOut returns without throwing.
        AppActivity.signOut();
    }

    @Test
    public void datePickerSendsTheChosenDate() {
        AppActivity.OpenDatePicker(1990, 4, 7);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // OpenDatePicker may start other activities first, so the intents are walked until one
        // names DatePickers. An intent with no component counts as a miss.
        while (!DatePickers.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        // DatePickers is built from that intent so it gets the date it carries; setup runs the
        // activity through resume, which shows the dialog.
        DatePickers pickers = Robolectric.buildActivity(DatePickers.class, started).setup().get();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May; the dialog shows the passed values
        // unchanged.
        assertEquals(List.of(1990, 4, 7), List.of(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(),
                dialog.getDatePicker().getDayOfMonth()));
        // Month 2 is March, so the date is sent as "2001-03-07". The month gets one added, and
        // month and day are padded to two digits.
        dialog.updateDate(2001, 2, 7);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("window.receiveDOB(\"2001-03-07\");"), App.received("receiveDOB"));
        // Confirming the date also finishes DatePickers.
        assertTrue(pickers.isFinishing());
    }

    /**
     * Runs pending main-thread work so the latest dialog is the list dialog, then clicks the given
     * row. Row 0 opens the camera and row 1 the gallery.
     */
    private void choose(int item) {
        App.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
    }

    @Test
    public void profilePictureComesFromTheCameraOrTheGallery() throws Exception {
        AppActivity.uploadImage();
        App.idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Choose your profile picture", title.getText().toString());
        choose(0);
        // Choosing the camera without the camera permission asks for it with request code 11
        // instead of opening the camera.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(11, new String[] {Manifest.permission.CAMERA}, GRANTED);
        // After the grant, the camera row starts ACTION_IMAGE_CAPTURE with request code 0, and the
        // gallery row starts ACTION_PICK with request code 1.
        choose(0);
        ShadowActivity.IntentForResult camera = App.nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        choose(1);
        ShadowActivity.IntentForResult gallery = App.nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(1, gallery.requestCode);

        // The camera result carries a 4x2 red thumbnail in the "data" extra.
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", red));
        Bitmap blue = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The gallery result is a content URI. A 1x2 blue PNG is registered under it with the
        // resolver, so the activity decodes the picture from that stream.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));

        List<String> images = App.received("uploadedImage");
        // Each image reaches uploadedImage as a bracketed list of signed bytes followed by width
        // and height. The wide red picture comes out 750 by 375 and the tall blue one 375 by 750,
        // keeping each 2:1 shape. The first four values read as R, G, B, A with 255 shown as -1:
        // red is -1,0,0,-1 and blue is 0,0,-1,-1.
        assertTrue(images.get(0).startsWith("window.uploadedImage(\"[-1,0,0,-1,"));
        assertTrue(images.get(0).endsWith("\",750,375);"));
        assertTrue(images.get(1).startsWith("window.uploadedImage(\"[0,0,-1,-1,"));
        assertTrue(images.get(1).endsWith("\",375,750);"));
    }
}
