/*
 * Exercises AppActivity's device-facing calls under Robolectric: back key, device facts, deep
 * links, sharing, vibration and orientation, mailing logs as files, and downloading then
 * installing an update APK. Results are read from the scripts the game receives through
 * App.received, from the intents the activity starts, and from Robolectric's shadows. Downloads
 * replaces DownloadManager's query, so each test chooses the row a finished download reports.
 * lastId ties that row and the completion broadcast to the last enqueued request.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTest.Downloads.class)
public class DeviceTest {

    private static final String APK_URL = "https://updates.example.org/game7.apk";

    /** Stands for the download provider: answers every query with the row a test gives. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * The row is static and reset in start, so a row set by one test never answers another
         * test's query. Null gives an empty cursor.
         */
        static Object[] row;
        /**
         * Holds the id of the latest enqueue, so downloadEnds reports on the request the activity
         * made.
         */
        static long lastId;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // Lets the parent shadow record the request, so getRequest and getRequestCount still
            // see it.
            return lastId = super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // The columns follow the order in which downloadEnds builds its row: id, status,
            // reason, URI, local file name, bytes so far and total bytes.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_FILENAME,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            if (row != null) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        Downloads.row = null;
        activity = App.start(App.launcher()).get();
    }

    private Intent started() {
        return App.nextStarted(activity).intent;
    }

    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing calls wrap their intent in a chooser; this helper asserts that and returns the
        // wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void backKeyGoesToTheGame() {
        // The back key is expected to be consumed, and onBackPressed is expected to tell the game
        // through cc.systemEvent instead of finishing the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertTrue(App.received().contains("cc.systemEvent.emit('back');"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceFactsReachTheGame() {
        assertEquals(Build.PRODUCT + " model " + Build.MODEL, AppActivity.getDeviceInfo());
        AppActivity.returnDeviceID();
        assertEquals(List.of("window.setdid(\"" + App.ANDROID_ID + "\");"), App.received("setdid"));
        AppActivity.returnAvdID();
        // There are two setAVDID messages: one waited for in App.start and one from this call.
        assertEquals(2, App.received("setAVDID").size());

        // no location is known yet: the saved one is sent; then the current one
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("locationString", "12.9,77.6").commit();
        AppActivity.returnAppVersion();
        AppActivity.locationStr = "1.5,2.5";
        AppActivity.returnAppVersion();
        // Each returnAppVersion call sends both setver and setLoc, so two of each are expected.
        assertEquals(List.of("window.setver(\"1.0\");", "window.setver(\"1.0\");"), App.received("setver"));
        assertEquals(List.of("window.setLoc(\"12.9,77.6\");", "window.setLoc(\"1.5,2.5\");"), App.received("setLoc"));
    }

    @Test
    public void deepLinkIsHandedOnceOrCleared() {
        // A deep link is expected to be sent once and then dropped, and clearing one stops it from
        // being sent, so only club arrives.
        AppActivity.deeplink = "club";
        AppActivity.returnDeeplinkIfAny();
        AppActivity.returnDeeplinkIfAny();
        AppActivity.deeplink = "table";
        AppActivity.clearDeeplinkIfAny();
        AppActivity.returnDeeplinkIfAny();
        assertEquals(List.of("window.setdeeplink(\"club\");"), App.received("setdeeplink"));

        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("utm", "dl=club&utm_src=mail").commit();
        assertEquals("dl=club&utm_src=mail", AppActivity.returnDeepLinkUtm());
        AppActivity.clearDeepLinkUtm();
        // After clearing, the stored UTM string reads back as empty, not null.
        assertEquals("", AppActivity.returnDeepLinkUtm());
    }

    @Test
    public void sharingOffersAChooserAndWhatsAppOnlyWhenInstalled() {
        AppActivity.shareMsg("Join me", "Play rummy");
        Intent shared = chosen();
        assertEquals("Join me", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play rummy", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Without the package installed, the game gets an error message and no activity is
        // started.
        AppActivity.openWhatsApp("hi");
        assertEquals(List.of("window.whatsAppMsgError(\"Whatsapp not installed\");"), App.received("whatsAppMsgError"));
        assertNull(App.nextStarted(activity));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a PackageInfo with that package name is enough for the next call to open a
        // chooser aimed at it.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        AppActivity.openWhatsApp("hi");
        Intent message = chosen();
        assertEquals("com.whatsapp", message.getPackage());
        assertEquals("hi", message.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibratesAndTurns() {
        AppActivity.Vibrate();
        // The shadow vibrator records the last duration, 200 ms.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        AppActivity.ChangeOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.ChangeOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Writes a log of the given length as a repeating a to z pattern, so a slice's first byte
     * tells its offset. It then checks the mail intent and returns the contents of the attached
     * files.
     */
    private List<byte[]> mailLogs(int length) throws Exception {
        byte[] logs = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i is 'a' + i % 26, so i = 27 gives 'b'.
            logs[i] = (byte) ('a' + i % 26);
        }
        // Only the mail's subject, a User ID line in its text and the attached files are checked
        // below.
        AppActivity.WriteStringToFile("subject", new String(logs), "support@example.org", "u1", "1.0", "15",
                "dev1", "Pixel", "Game logs", 1);
        Intent mail = chosen();
        assertEquals("Game logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User ID : u1"));
        // One attachment comes as a single EXTRA_STREAM under ACTION_SEND, and several come as a
        // list under ACTION_SEND_MULTIPLE.
        List<Uri> uris = Intent.ACTION_SEND.equals(mail.getAction())
                ? List.of((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))
                : mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<byte[]> files = new ArrayList<>();
        for (Uri uri : uris) {
            // Attachments are expected as URIs under the package's .provider authority, whose last
            // path segment names a file in MyFileStorage.
            assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
            files.add(Files.readAllBytes(new File(activity.getExternalFilesDir("MyFileStorage"), uri.getLastPathSegment()).toPath()));
        }
        for (byte[] file : files) {
            // Each file must be a contiguous slice of the log.
            assertTrue(new String(logs).contains(new String(file)));
        }
        return files;
    }

    @Test
    public void logMailSendsTheTailInOneOrTwoFiles() throws Exception {
        // External storage is made to read as mounted, and a mail app is registered for both send
        // actions, before any log is mailed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String action : new String[] {Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(action).setType("text/plain"), ShadowResolveInfo.newResolveInfo("Mail", "mail.app", "mail.app.Compose"));
        }
        List<byte[]> fits = mailLogs(1000);
        assertEquals(1, fits.size());
        assertEquals(1000, fits.get(0).length);
        List<byte[]> middle = mailLogs(1500);
        // 1500 bytes split into the last 1024 and the first 476.
        assertEquals(Arrays.asList(1024, 476), Arrays.asList(middle.get(0).length, middle.get(1).length));
        List<byte[]> long_ = mailLogs(5000);
        assertEquals(Arrays.asList(1024, 1024), Arrays.asList(long_.get(0).length, long_.get(1).length));
        // The first file holds the last 1024 bytes, and the second holds the 1024 before them.
        // Offset 3976 gives 3976 % 26 = 24, so 'y'; offset 2952 gives 14, so 'o'. Bytes older than
        // 2048 are not sent.
        assertEquals('a' + (5000 - 1024) % 26, long_.get(0)[0]);
        assertEquals('a' + (5000 - 2048) % 26, long_.get(1)[0]);
    }

    private File apk() throws Exception {
        // The expected file sits in the app's Downloads folder and pairs a fixed prefix with
        // version 7.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "magicrummy7.apk");
        apk.getParentFile().mkdirs();
        return apk;
    }

    private void downloadEnds(int status, int reason, String file) throws Exception {
        // Reports 40 of 100 bytes, which checkDownloadPer later sends as 0.4.
        Downloads.row = new Object[] {Downloads.lastId, status, reason, APK_URL, file, 40L, 100L};
        // The completion broadcast carries the same id as the row.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Downloads.lastId));
    }

    private boolean waiting() {
        App.idle();
        // The activity counts as waiting while a receiver for completed downloads stays
        // registered.
        return shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Test
    public void updateDownloadsTheApkThenOffersItsInstall() throws Exception {
        // Before any file exists, version 7 is reported as not present.
        assertFalse(AppActivity.IsFilePresent("7", APK_URL));
        AppActivity.DownloadApk(APK_URL, "7", false);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The queued request must target the given URL.
        assertEquals(Uri.parse(APK_URL), shadowOf(shadowOf(downloads).getRequest(Downloads.lastId)).getUri());

        downloadEnds(DownloadManager.STATUS_SUCCESSFUL, 0, apk().getPath());
        ShadowActivity.IntentForResult install = App.nextStarted(activity);
        // The install screen is started for result with request code 3 and a URI under the
        // .provider authority.
        assertEquals(3, install.requestCode);
        assertEquals(activity.getPackageName() + ".provider", install.intent.getData().getAuthority());
        AppActivity.checkDownloadPer();
        assertEquals(List.of("window.downloadPer(0.4);"), App.received("downloadPer"));

        // A cancelled install is expected to reach the game as downloadapkerror Unknown.
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("window.downloadapkerror(\"Unknown\");"), App.received("downloadapkerror"));
    }

    @Test
    public void failedDownloadIsReportedAndItsFileDeleted() throws Exception {
        AppActivity.DownloadApk(APK_URL, "7", false);
        assertTrue(apk().createNewFile());
        // The failure reason reaches the game by its constant's name. The partial file is deleted,
        // no install starts and the receiver is unregistered.
        downloadEnds(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_INSUFFICIENT_SPACE, apk().getPath());
        assertEquals(List.of("window.downloadapkerror(\"ERROR_INSUFFICIENT_SPACE\");"), App.received("downloadapkerror"));
        assertFalse(apk().exists());
        assertNull(App.nextStarted(activity));
        assertFalse(waiting());

        // no local file name: nothing to install either
        AppActivity.DownloadApk(APK_URL, "7", false);
        downloadEnds(DownloadManager.STATUS_FAILED, 0, null);
        assertNull(App.nextStarted(activity));
        // a silent update's receiver goes once its download ends
        AppActivity.DownloadApk(APK_URL, "7", true);
        downloadEnds(DownloadManager.STATUS_SUCCESSFUL, 0, apk().getPath());
        assertFalse(waiting());
    }

    @Test
    public void downloadedApkIsOfferedAtOnce() throws Exception {
        // With the APK already in place, no download is queued and the install is offered at once
        // with request code 3.
        assertTrue(apk().createNewFile());
        assertTrue(AppActivity.IsFilePresent("7", APK_URL));
        AppActivity.DownloadApk(APK_URL, "7", false);
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(3, App.nextStarted(activity).requestCode);
    }
}
