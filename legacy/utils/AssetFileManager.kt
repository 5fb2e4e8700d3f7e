/*
 * Downloads extra files for Rhythm games with OkHttp and keeps a FilesBank record of which
 * downloaded files still exist on disk. Construction prunes that record, and each download runs on
 * OkHttp's threads. A download writes to a temporary file, renames it, then registers the file.
 * Results reach the UI through main-looper posts that call onDone and animate the matching row's
 * download icon. The downloading list and the downloadingActive map are shared by both threads:
 * the first answers isDownloading, and the second decides whether onDone still fires.
 */
package com.renvavik.android.utils

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.renvavik.android.R
import com.renvavik.android.activities.log
import com.renvavik.android.fragments.DownloadFailedDialog
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * Class for manipulation with extra files of Rhythm games.
 * It contains download files manager which is based on Okhttp
 */

class AssetFileManager (val context: Context){

    /**
     * Stays null until the first download, or an explicit initClient call, creates it.
     */
    private var client: OkHttpClient? = null
    val filesBank : FilesBank = FilesBank.getInstance(context)
    // OkHttp's threads and the UI thread both change these, so they are thread-safe.
    var downloading: MutableList<String>  = Collections.synchronizedList(ArrayList())
    /**
     * An entry is true from the start of a download until it finishes; setAllDownloadingsFalse
     * sets entries to false, and finishing removes them.
     */
    var downloadingActive: MutableMap<String,Boolean>  = ConcurrentHashMap()

    init {

        // The bank entry is checked as File(filepath, filename); entries whose file is gone are
        // dropped and the pruned map is saved. With three entries and one file deleted, Input is 3
        // and Output is 2.
        log("$tag Checking downloaded files:")
        var newFilesMap = emptyMap<String, String>() // Map for existing files
        for ((filename, filepath) in filesBank.files) {
            val file = File(filepath, filename)
            val exist = file.exists()
            log("== File: ${file.path} Exist: $exist")
            if (exist) newFilesMap = newFilesMap + (filename to filepath)
        }
        log("Input: ${filesBank.files.size} Output: ${newFilesMap.size}")
        filesBank.files = newFilesMap
        filesBank.save(context)
    }

    fun initClient() {
        client = OkHttpClient()
    }

    fun isDownloading(filename: String): Boolean {
        return downloading.contains(filename)
    }

    /**
     * Detaches callers from running downloads without cancelling them. Files are still written and
     * registered, but onDone is no longer called for success or for failure, and isDownloading
     * still reports them.
     */
    fun setAllDownloadingsFalse() {
        for (k in downloadingActive.keys) {
            downloadingActive[k] = false
        }
    }

    fun downloadFileByOkHttp(context: Context,  url : String, filename: String, folder: String, description: String, onDone: (Boolean, String) -> Unit,  hasUI: Boolean=true) {
        // The cast sits outside the try, so a non-Activity context throws here before any tracking
        // state is set.
        val fragmentManager = (context as Activity).fragmentManager
        if (client == null) initClient()
        // Tracking is set before the request is enqueued, so isDownloading is already true while
        // the call is pending.
        downloading.add(filename)
        downloadingActive[filename] = true
        try {

            val request: Request.Builder = Request.Builder().url(url)
            val rhythmDir = File(Prefs.getCurrentFilesPath(context).toString(), folder)
            if (!rhythmDir.exists()) {
                rhythmDir.mkdirs()
            }
            val file = File(rhythmDir, filename)
            // The body goes to the _temp file first, so the final name only appears once the copy
            // has completed.
            val fileTmp = File(rhythmDir, "${filename}_temp")
            client?.newCall(request.build())?.enqueue(  object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    showDownloadError(filename, description, fragmentManager, context, hasUI, context.getString(R.string.sorry_download_connection_issues), onDone)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        response.body?.let {
                            try {
                                val sink: BufferedSink = fileTmp.sink().buffer()
                                sink.use { out -> out.writeAll(it.source()) }
                                fileTmp.renameTo(file)
                                downloading.remove(filename)
                                Me.name = filename
                                filesBank.addDownloadedFile(filename, basePath(context))
                                filesBank.save(context)
                                // onDone(true) fires only if nothing marked this download inactive
                                // meanwhile, and only when hasUI is set.
                                if (downloadingActive[filename] == true && hasUI) {
                                    Handler((context as Activity).mainLooper).post {
                                        onDone(true, filename)
                                    }
                                }
                                downloadingActive.remove(filename)
                                // The row icon is updated whenever hasUI is set, even for an
                                // inactive download.
                                if (hasUI) {
                                    Handler((context as Activity).mainLooper).post {
                                        fileDownloaded(filename)
                                    }
                                }
                            }
                            catch (e: IOException) {
                                // Any IOException while writing or renaming is reported to the
                                // user as a lack of space.
                                response.close()
                                showDownloadError(filename, description, fragmentManager, context, hasUI, context.getString(R.string.sorry_download_not_enough_space), onDone)
                            }
                            catch (e: Exception) {
                                response.close()
                                showDownloadError(filename, description, fragmentManager, context, hasUI,context.getString(R.string.sorry_download_problem), onDone)
                            }
                        }
                    }
                    else {
                        response.close()
                        showDownloadError(filename, description, fragmentManager, context, hasUI, context.getString(R.string.sorry_download_connection_issues), onDone)
                    }
                }
            })
        }
        catch (e: Exception) {
            // For example a malformed URL: the download ends as failed.
            showDownloadError(filename, description, fragmentManager, context, hasUI, context.getString(R.string.sorry_download_problem), onDone)
        }
    }

    /**
     * Tracking state is cleared first, so isDownloading returns false even when no dialog can be
     * shown. The dialog, the icon and onDone(false), which an active download gets as a successful
     * one gets onDone(true), run on the main looper.
     */
    private fun showDownloadError(fileName: String, question: String, fragmentManager: FragmentManager?,
                          context: Context, hasUI: Boolean, errorDescription: String,
                          onDone: ((Boolean, String) -> Unit)? = null) {
        downloading.remove(fileName)
        val active = downloadingActive.remove(fileName) == true
        if (hasUI) {
            Handler((context as Activity).mainLooper).post {
                try {
                    val downloadFailedDialog = DownloadFailedDialog(question, errorDescription)
                    downloadFailedDialog.show(fragmentManager, "download_failed")
                }
                catch (e:IllegalStateException) { }
                fileDownloadError(fileName)
                if (active) onDone?.invoke(false, fileName)
            }
        }
    }

    /**
     * Restores the row of filename to its idle look: the download icon comes back upright while
     * the progress bar fades out. Nothing happens when no view is stored under that name.
     */
    private fun fileDownloadError(filename: String) {
        val view = Me.viewMap[filename]
        if (view!=null) {
            val imageView = view.findViewById<ImageView>(R.id.download)
            imageView.setImageResource(R.drawable.download)
            val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            progressBar.animate().alpha(0F).setDuration(anim(iconAnimationDuration)).start()
            imageView.animate().alpha(1F).
                rotation(0F).setDuration(anim(iconAnimationDuration)).start()

        }
    }

    /**
     * Marks the row as downloaded: the icon becomes the delete image and spins one full turn from
     * its current angle, so it ends at the same orientation. The done mark grows to three times
     * its size while it fades out.
     */
    private fun fileDownloaded(filename: String) {
        val view = Me.viewMap[filename]
        if (view!=null) {
            val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            progressBar.animate().alpha(0F).setDuration(anim(iconAnimationDuration)).start()
            val imageView = view.findViewById<ImageView>(R.id.download)
            imageView.setImageResource(R.drawable.delete)
            val rotationOrig = imageView.rotation
            imageView.animate().alpha(1F).rotation(rotationOrig + 360).setDuration(anim(iconAnimationDuration)).start()
            val imageViewDone = view.findViewById<ImageView>(R.id.done)
            imageViewDone.visibility = View.VISIBLE
            imageViewDone.animate().scaleX(3F).scaleY(3F).setDuration(anim(300)).start()
            imageViewDone.animate().alpha(0F).setDuration(anim(500)).start()
        }
    }

}

/**
 * The folder recorded in FilesBank for every downloaded file, whatever folder argument the
 * download used.
 */
fun basePath(context: Context) = "${Prefs.getCurrentFilesPath(context)}/Rhythm101"
val emptyReceiver = EmptyReceiver()

/**
 * Prefix for the log line written in init.
 */
val tag = "Asset file manager: "

var currentDownloadId : Long? = null
