/*
 * Downloads an APK with Android's DownloadManager into the app's external Downloads folder and
 * starts the system installer for it. enqueueDownload builds the destination from a fixed name
 * plus a version. If that file already exists and no unfinished download of the same URL is found,
 * it installs the file directly. Otherwise it removes the previously tracked request, registers a
 * completion receiver through showInstallOption, enqueues a new request and stores its id in
 * downloadId. The receiver and checkProgress both locate that request by downloadId, and progress
 * fractions and failure names go to the Cocos side through AppActivity.sendMessageToCocos.
 * onComplete holds at most one registered receiver, because showInstallOption releases the old one
 * before registering another.
 */
package org.cocos2dx.javascript

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

/**
 * context supplies the download service, the file paths and receiver registration, and on Android
 * below N it also starts the installer.
 */
class DownloadController(private val context: Context) {

    /**
     * Assigned only in enqueueDownload; checkProgress dereferences it with !!, so it throws if
     * called before any enqueueDownload.
     */
    var downloadManager: DownloadManager? = null
    /**
     * Holds the id returned by the latest enqueue. The receiver compares each completion broadcast
     * against it to skip other apps' downloads, and it is passed to remove before a new request is
     * queued.
     */
    private  var downloadId: Long = 3000000000
    /**
     * Overwritten with the url argument at the start of every enqueueDownload call.
     */
    var urlToDownalod : String = ""
    // The receiver waiting for the current download; null once it is unregistered.
    private var onComplete: BroadcastReceiver? = null

    companion object {
        /**
         * Prefix of the saved file name: version "1.2" gives magicrummy1.2.apk.
         */
        private const val FILE_NAME: String = "magicrummy"
        private const val MIME_TYPE: String = "application/vnd.android.package-archive"
        /**
         * Appended to the package name to form the FileProvider authority; getUriForFile throws
         * IllegalArgumentException if no provider is declared with that authority.
         */
        private const val PROVIDER_PATH: String = ".provider"
        private const val APP_INSTALL_PATH: String = "\"application/vnd.android.package-archive\""
        private const val FILE_BASE_PATH: String = "file://"
    }

    fun checkAndDeleteErrorsDownloads() {
    }

    /**
     * Queries only the tracked id, so the cursor has at most one row. per is a fraction in 0..1:
     * 2,500,000 of 10,000,000 bytes gives 0.25. One message is sent per call, so the caller must
     * poll to follow progress.
     */
    fun checkProgress() {
        val query  = DownloadManager.Query()
        query.setFilterById(downloadId)
        val c: Cursor = downloadManager!!.query(query)
        // If the request was removed or never enqueued, the cursor is empty and no message is
        // sent.
        if( c.moveToFirst() ) {
            do
            {
                val downloaded: Long = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total : Long = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                // The total is unknown (-1) until the download starts: no progress yet.
                val per:Double = if (total > 0) downloaded.toDouble() / total else 0.0
                Log.i("jswrapper" , "downlaoded bytes are " + downloaded + " total is " + total + " per_ " + per);
                AppActivity.sendMessageToCocos("downloadPer" , per);
            } while ( c.moveToNext() );
        }
        c.close()
    }

    /**
     * Translates a DownloadManager error code into its constant name and reports it to Cocos.
     */
    fun downloadFailedReason(reason : Int) {

        val statusMap = HashMap<Int, String>();
        statusMap.put(DownloadManager.ERROR_CANNOT_RESUME, "ERROR_CANNOT_RESUME");
        statusMap.put(DownloadManager.ERROR_DEVICE_NOT_FOUND, "ERROR_DEVICE_NOT_FOUND");
        statusMap.put(DownloadManager.ERROR_FILE_ALREADY_EXISTS, "ERROR_FILE_ALREADY_EXISTS");
        statusMap.put(DownloadManager.ERROR_FILE_ERROR, "ERROR_FILE_ERROR");
        statusMap.put(DownloadManager.ERROR_HTTP_DATA_ERROR, "ERROR_HTTP_DATA_ERROR");
        statusMap.put(DownloadManager.ERROR_INSUFFICIENT_SPACE, "ERROR_INSUFFICIENT_SPACE");
        statusMap.put(DownloadManager.ERROR_TOO_MANY_REDIRECTS, "ERROR_TOO_MANY_REDIRECTS");
        statusMap.put(DownloadManager.ERROR_UNHANDLED_HTTP_CODE, "ERROR_UNHANDLED_HTTP_CODE");



        // Codes missing from the map, including ERROR_UNKNOWN sent after a failed enqueue, produce
        // an empty string, which is still sent.
        var shlokaStatus : String = statusMap[reason] ?: "";
        Log.i ("jswrapper" , "download failed reason is " + shlokaStatus);
        AppActivity.sendMessageToCocos("downloadapkerror" , shlokaStatus);
    }

    fun enqueueDownload(isSoftUpdate : Boolean , url: String , version_ : String) {

        urlToDownalod = url;
        // The path looks like <external files>/Download/magicrummy<version>.apk;
        // isFileAlreadyDownloaded builds the same path.
        var path:String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/";
        path = path + FILE_NAME + version_ + ".apk"
        val filePath: String = FILE_BASE_PATH + path;

        val uri: Uri = Uri.parse(filePath)
        val file = File(path);
        //check if already downloaded

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var startDownloading : Boolean = true;
        // An existing file may be a finished download or a partial one still being written, so
        // active downloads are checked first.
        if(file.exists() ) {
            // The status flags are combined with or, so one query returns pending, paused and
            // running downloads; finished and failed ones are excluded.
            val cur: Cursor = downloadManager!!.query(DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_RUNNING));
            var toBeRemoveId: Int = -1;
            while (cur.moveToNext()) {
                val status : Int = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS))
                Log.i ("jswrapper" , "download status is " + status + " toBeRemoveId " + toBeRemoveId);
                val uriIndex = cur.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)
                val idIndex = cur.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)
                val cUri = cur.getString(uriIndex);

                // An exact string match against the request URI that DownloadManager recorded.
                if(url.equals(cUri)) {
                    Log.i ("jswrapper" , "download of same uri status is " + status + " columnId " + idIndex);
                    // The query only returns unfinished statuses, so every row matching the URL
                    // marks the file as partial.
                    if(status != DownloadManager.STATUS_SUCCESSFUL) {
                        toBeRemoveId = idIndex; //file to be deleted
                    }
                }
            }
            cur.close()
            Log.i ("jswrapper" , "exists values is space " + file.totalSpace + " canExecute " + file.canRead() + " is file " + file.isFile + " toBeRemoveId " + toBeRemoveId);
            // No unfinished download of this URL exists, so the file counts as complete and is
            // installed directly. No receiver is registered and nothing is enqueued.
            if(toBeRemoveId == -1) {
                Log.i ("jswrapper" , " install file");
                startDownloading = false;
                installAPK(path, uri, context);
            }else {
                //remove file
                Log.i ("jswrapper" , " delete file");
                // The partial file is deleted so the new request can write to the same
                // destination.
                file.delete();
                startDownloading = true;
            }


            if (startDownloading) {
                // Drops the previously tracked request before queueing a new one, so two requests
                // do not target one file.
                downloadManager!!.remove(downloadId);
                val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
                    .apply {
                        // A hard update shows a notification that stays after completion; a soft
                        // update runs hidden.
                        if(!isSoftUpdate)
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        else
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        setMimeType(MIME_TYPE)
                        setTitle("Downloading $FILE_NAME latest build")
                        setDescription("DOWNLOADING...")
                        setDestinationUri(uri)
                    }
                // The receiver is registered before enqueue so a quick completion is not missed.
                // It reads downloadId only when a broadcast arrives, so it sees the id assigned
                // just below.
                showInstallOption(path, uri, isSoftUpdate)
                try {
                    downloadId = downloadManager!!.enqueue(request)
                    Log.i("jswrapper", " download id is " + downloadId);
                } catch (e: java.lang.Exception) {
                    Log.i("jswrapper", "exception caught "+  e);
                    releaseOnComplete()
                    downloadFailedReason(DownloadManager.ERROR_UNKNOWN)
                    return
                }
                Toast.makeText(context, "DOWNLOADING", Toast.LENGTH_LONG).show()
            }
        }else {

            // No file exists yet: same request, receiver and enqueue steps as the branch above.
            downloadManager!!.remove(downloadId)
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
                .apply {
                    if(!isSoftUpdate)
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    else
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    setMimeType(MIME_TYPE)
                    setTitle("Downloading $FILE_NAME latest build")
                    setDescription("DOWNLOADING...")
                    setDestinationUri(uri)
                }
            showInstallOption(path, uri,isSoftUpdate)

            try {
                downloadId = downloadManager!!.enqueue(request)
                Log.i("jswrapper", " download id is " + downloadId);
            } catch (e: java.lang.Exception) {
                Log.i("jswrapper", "exception caught "+  e);
                releaseOnComplete()
                downloadFailedReason(DownloadManager.ERROR_UNKNOWN)
                return
            }
            Toast.makeText(context, "DOWNLOADING", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Opens the system installer for an APK on disk, used both by enqueueDownload and by the
     * completion receiver's equivalent code.
     */
    fun installAPK(destination: String, uri: Uri , context : Context) {
        val currentapiVersion = android.os.Build.VERSION.SDK_INT
        Log.i("jswrapper", "0 install already downloaded file " + currentapiVersion  );

        if (currentapiVersion >= Build.VERSION_CODES.N)
        {
            val contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + PROVIDER_PATH,
                File(destination)
            )

            Log.i("jswrapper", "install already downloaded file 1" );
            val install = Intent(Intent.ACTION_VIEW)
            Log.i("jswrapper", "install already downloaded file 2" );
            // Lets the installer activity read the content URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            Log.i("jswrapper", "install already downloaded file 3" );
            install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            Log.i("jswrapper", "install already downloaded file 4" );
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Log.i("jswrapper", "install already downloaded file 5" );
            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            Log.i("jswrapper", "install already downloaded file 6" );
            install.data = contentUri
            Log.i("jswrapper" , "install startActivityForResult")
            // Started through the activity with request code 3, not through context, for the N+
            // path.
            AppActivity.app.startActivityForResult(install, 3);
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(uri, MIME_TYPE)
            context.startActivity(intent)
        }
    }

    /**
     * Returns true whenever a file exists at the versioned path, including a partial file from an
     * unfinished download.
     */
    fun isFileAlreadyDownloaded( url: String , version_ : String ) :Boolean {
        var path:String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/";
        path = path + FILE_NAME + version_ + ".apk"
        val file = File(path);

        return file.exists();
    }

    /**
     * Can be called repeatedly: the null check avoids a second unregisterReceiver, which throws
     * IllegalArgumentException.
     */
    private fun releaseOnComplete() {
        onComplete?.let { context.unregisterReceiver(it) }
        onComplete = null
    }

    /**
     * Replaces any earlier receiver with one that reacts only to the tracked download's completion
     * broadcast.
     */
    private fun showInstallOption(destination: String, uri: Uri  , isSoftUpdate : Boolean) {

        // set BroadcastReceiver to install app when .apk is downloaded, in place of an earlier one
        releaseOnComplete()
        onComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Hard update: broadcasts for other ids return early; the default -100 means a
                // broadcast without an id is ignored.
                if(!isSoftUpdate) {
                    Log.i("jswrapper", "received new2 broadcast of download " + android.os.Build.VERSION.SDK_INT +" download id is " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID , -1 ) );
                    if( downloadId != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID , -100 ))
                        return;
                    // Unregistered before any work, so one completion triggers at most one install
                    // attempt.
                    releaseOnComplete()
                    try {
                        val action = intent.action

                        val query: DownloadManager.Query = DownloadManager.Query()
                        // The broadcast id equals downloadId here, because of the check above.
                        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
                        var manager : DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        var c = manager.query(query)
                        Log.i("jswrapper" , "cursor null " + (c === null)) ;
                        // An empty cursor skips the status check and falls through to the install
                        // below.
                        if (c.moveToFirst()) {
                            if (c.getCount() > 0) {
                                var status:Int  = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                Log.i ("jswrapper" , "status is " + status) ;
                                // A failed download reports its reason name and deletes the
                                // partial file. It returns without installing.
                                if( status != DownloadManager.STATUS_SUCCESSFUL) {

                                    var failReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                                    downloadFailedReason(failReason);
                                        val uriFile : String =  c.getString((c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
                                        val file = File(uriFile)
                                        if(file.exists()) {
                                            file.delete();
                                        }
                                    c.close()
                                    return;

                                }else {
                                    Log.i("jswrapper" , "download successfull") ;
                                }
                            }

                        }
                        c.close()

                    }catch (e: Exception) {
                        Log.i("jswrapper" , "exception caught " + e);
                        // the download's state is unknown: nothing is installed
                        return
                    }
                    // Reached only when the status is successful or the row was missing; installs
                    // the same way installAPK does.
                    val currentapiVersion = Build.VERSION.SDK_INT
                    Log.i("jswrapper", "after download successfull " + currentapiVersion + " and " + Build.VERSION_CODES.N );

                    if (currentapiVersion >= Build.VERSION_CODES.N)
                    {
                        val contentUri = FileProvider.getUriForFile(
                            context,
                            context.packageName + PROVIDER_PATH,
                            File(destination)
                        )
                        Log.i("jswrapper", "after download successfull check 1" );
                        val install = Intent(Intent.ACTION_VIEW)
                        Log.i("jswrapper", "after download successfull check 2" );
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        Log.i("jswrapper", "after download successfull check 3" );
                        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        Log.i("jswrapper", "after download successfull check 4" );
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        Log.i("jswrapper", "after download successfull check 5" );
                        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                        Log.i("jswrapper", "after download successfull check 6" );
                        install.data = contentUri
                        Log.i("jswrapper" , "after download successfull check 7 " + (AppActivity.app == null))
                        AppActivity.app.startActivityForResult(install, 3);
                        Log.i("jswrapper" , "after download successfull check 8")
                    } else {
                        val install = Intent(Intent.ACTION_VIEW)
                        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        install.setDataAndType(uri, MIME_TYPE)
                        context.startActivity(install)
                    }
                } else if (downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -100)) {
                    // a silent update installs later, from the file
                    releaseOnComplete()
                }
            }
        }

        // register receiver for when .apk download is compete
        context.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
