/*
 * Represents one media item parsed from JSON (video, download-only video, audio, PDF, image or
 * flashcard archive) and handles what happens when the user taps it. The item's own requirements,
 * or else its section's, decide isLocked. performClick checks the lock, logs analytics, then opens
 * a local copy through prepare, streams a video URL, or starts downloadItem, which animates the
 * row and calls downloadAndPlayLocal. getFile builds every local path from the current files
 * folder, an MD5 of the download link and a type-specific filename, so these must stay consistent
 * for downloaded files to be found again.
 */
package com.renvavik.android.models

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.VideoActivity
import com.renvavik.android.activities.log
import com.renvavik.android.fragments.GenericDialog
import com.renvavik.android.fragments.RateAppDialog
import com.renvavik.android.utils.AdvertManager
import com.renvavik.android.utils.AssetFileManager
import com.renvavik.android.utils.BillingHelper
import com.renvavik.android.utils.HardCacheArchive
import com.renvavik.android.utils.JavaHelper
import com.renvavik.android.utils.Prefs
import com.renvavik.android.utils.anim
import com.renvavik.android.utils.iconAnimationDuration
import com.renvavik.android.utils.logTar
import com.renvavik.android.utils.openAudioIntent
import com.renvavik.android.utils.openCards
import com.renvavik.android.utils.openImageIntent
import com.renvavik.android.utils.openPdfIntent
import java.io.File
import kotlin.math.roundToInt

/**
 * Field names match the JSON keys Gson reads in fromJson. As a data class, equality compares only
 * these constructor properties, and the downloadOnlyVideoToPlay == this check in downloadItem
 * depends on that.
 */
data class MediaObject(
    var type: String,
    var length: String,
    var url: String,
    var title: String,
    var download: String,
    var formations: String?,
    var ignore_android: Int,
    var requirements: Any?,
    var subtitle: String,
    var circle: String,
    var paid: Boolean = false,
    var advert: String?
) {
    /**
     * Not part of data-class equality because they sit outside the constructor; they are only
     * forwarded to VideoActivity as intent extras.
     */
    var categoryName = ""
    var sectionName = ""
    var animated : Boolean = false

    /**
     * Filled only by fromJson; null means the item uses sectionRequirements.
     */
    private var itemRequirements: List<BillingHelper.Requirement>? = null
    var sectionRequirements: List<BillingHelper.Requirement>? = null

    /**
     * Item requirements win over section ones, and with neither set the item counts as free.
     */
    private val effectiveRequirements: List<BillingHelper.Requirement>
        get() = itemRequirements ?: sectionRequirements ?: listOf(BillingHelper.Requirement.free)

    /**
     * Recomputed on every read, so it follows changes to BillingHelper.subscriptions; locked means
     * no effective requirement accepts them.
     */
    val isLocked: Boolean
        get() = !effectiveRequirements.any { it.accepts(BillingHelper.subscriptions) }

    /**
     * Falls back to the plain subtitle when no explanation exists for the effective requirements.
     */
    val subtitleOrSubscriptionPrompt: String
        get() = if (isLocked) (BillingHelper.Requirement.getSubscriptionExplanation(effectiveRequirements) ?: subtitle) else subtitle

    // League of the last formation that belongs to a known league; 5 when no formations are set
    private val minMatchLeague: Int
        get() {
            if (this.formations == null) return 5
            // Stays -1 when formations are set but none is rookie, a, aa or aaa, so matchLeague
            // then accepts any team league of -1 or higher.
            var minLeague = -1
            val formations = this.formations!!.split(",")
            for (formation in formations) {
                // Each match overwrites minLeague, so order decides: a list whose last known
                // formation is rookie gives 0 even if an earlier one is aaa.
                if (Formations.rookie.contains(Formation.fromString(formation))) minLeague = 0
                else if (Formations.a.contains(Formation.fromString(formation))) minLeague = 1
                else if (Formations.aa.contains(Formation.fromString(formation))) minLeague = 2
                else if (Formations.aaa.contains(Formation.fromString(formation))) minLeague = 3
            }

            return minLeague
        }

    /**
     * With no formations the minimum is 5, so a team in league 3 does not match and one in league
     * 5 does.
     */
    fun matchLeague(teamLeague: Int) = (teamLeague >= this.minMatchLeague)

    /**
     * If the item has formations and the upper-cased query parses as a Formation, only an exact
     * entry in the comma list matches; otherwise a case-insensitive title search is used. Entries
     * are not trimmed.
     */
    fun matchQuery(query: String): Boolean {
        val strings = formations?.split(",")
        val search = if (strings != null) Formation.fromString(query.uppercase()) else null

        return if (search != null) (strings?.contains(search.value) ?: false)
        else title.lowercase().contains(query.lowercase())
    }

    /**
     * Numeric values are rounded, e.g. "12.6" gives "13"; other text is returned unchanged and
     * empty stays empty.
     */
    fun getFormattedCircle(): String {
        if (circle.isNotEmpty()) {
            val value = circle.toDoubleOrNull()
            return if (value != null) value.roundToInt().toString() else circle
        } else
            return ""
    }

    private val downloadLink: String
        get() {
            log("Download: $download Url: $url Title: $title")
            // A non-empty download link wins over url; its MD5 also names the item's folder, so
            // changing either field changes where the file is looked for.
            return if (download != null && download.length > 0) download else url
        }

    fun isDownloadable() = download != null

    // Google Drive share links are turned into direct download links
    private val downloadableUrl: String
        get() {
            // Only links on that exact host carrying an id parameter are rewritten; all others
            // return unchanged.
            val link = downloadLink
            val uri = Uri.parse(link)
            if (uri.host != "drive.google.com") return link
            uri.getQueryParameter("id")?.let { fileId ->
                return "https://docs.google.com/uc?id=$fileId&export=download"
            }
            return link
        }

    /**
     * Hashing the link gives each item its own folder, so items with equal titles but different
     * links do not collide.
     */
    private fun folderName(): String {
        return JavaHelper.md5(downloadLink)
    }

    fun filename(): String {
        val name = title.replace(":", "-")
        // Videos get an MD5 of the cleaned title plus .mp4, other types keep the readable title,
        // images use the type as extension, and unsupported types yield an empty name.
        return if (isVideo) JavaHelper.md5(name) + ".mp4" else if (isAudio) "$name.mp3" else if (isImage) "$name.$type" else if (isFlash) "$name.tar" else if (isPdf) "$name.pdf" else ""
    }

    companion object {
        /**
         * Latest download-only video the user asked for; a finished download plays automatically
         * only while it is still this item.
         */
        var downloadOnlyVideoToPlay: MediaObject? = null

        fun fromJson(json: String): MediaObject {
            val video = Gson().fromJson(json, MediaObject::class.java)
            // Gson keeps requirements as an untyped value, so it is converted to typed
            // requirements here.
            video.itemRequirements = BillingHelper.Requirement.parseRequirements(video.requirements)
            Log.d("requirements", video.itemRequirements?.toString() ?: "")
            return video
        }

        fun openFile(context: Context, mediaObject: MediaObject): Boolean {
            AdvertManager.wasFileOpened = true
            AdvertManager.lastAdName = mediaObject.advert
            if (mediaObject.isImage)
                openImageIntent(context, getFile(context, mediaObject))
            else if (mediaObject.isPdf)
                openPdfIntent(context, getFile(context, mediaObject))
            else if (mediaObject.isAudio)
                openAudioIntent(context, getFile(context, mediaObject))
            else if (mediaObject.isFlash)
                // Flashcards are opened by filename and folder rather than through a File.
                openCards(context, mediaObject.filename(), mediaObject.folderName(), mediaObject)
            else return false

            return true
        }

        fun getFile(context: Context, mediaObject: MediaObject): File = File(File(Prefs.getCurrentFilesPath(context), mediaObject.folderName()), mediaObject.filename())

        fun isFileExist(context: Context, mediaObject: MediaObject): Boolean {
            val file = getFile(context, mediaObject)
            val fileExists = file.exists()
            // A file removed from disk still counts as present when the hard-cache archive holds
            // it; prepare restores it before use.
            val archiveAvailable = HardCacheArchive.isAvailable(file)
            logTar("File ${mediaObject.title} Exist=$fileExists AvailableInCache=$archiveAvailable")
            return fileExists || archiveAvailable
        }
    }

    /**
     * "vd" is a video that must be downloaded before it plays.
     */
    private val isVideo: Boolean
        get() = (type == "v") || (type == "vd")

    val isDownloadOnlyVideo: Boolean
        get() = type == "vd"

    private val isPdf: Boolean
        get() = type == "pdf"

    private val isAudio: Boolean
        get() = type == "a"

    private val isImage: Boolean
        get() = type == "jpg" || type == "png"

    private val isFlash: Boolean
        get() = type == "flash"

    private val isIgnoredItem: Boolean
        get() = ignore_android == 1

    val isSupportType: Boolean
        get() = (isVideo || isPdf || isAudio || isImage || isFlash) && !isIgnoredItem

    val mediaTypeIcon: Int
        get() = when (type) {
            "a" -> R.drawable.audio
            "v", "vd" -> R.drawable.play
            "pdf" -> R.drawable.pdf
            "flash" -> R.drawable.ic_flashcards
            else -> R.drawable.frame
        }

    /**
     * The cast requires a MainActivity context; other contexts throw.
     */
    fun playLocalVideo(context: Context) {
        val ctx = context as MainActivity
        ctx.assetFileManager?.setAllDownloadingsFalse()
        val path: String = getFile(context, this).absolutePath
        val intent = Intent(context, VideoActivity::class.java)
        intent.putExtra("categoryName", categoryName)
        intent.putExtra("sectionName", sectionName)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        intent.putExtra("advert", advert)
        context.startActivity(intent)
    }

    /**
     * Existing video files are prepared and played; otherwise, and for the other media types, the
     * file is downloaded into folderName()/filename() and onDone receives the result. A null item
     * returns without calling onDone.
     */
    fun downloadAndPlayLocal(context: Context, video: MediaObject?, assetFileManager: AssetFileManager, onDone: (success: Boolean, errorMessage: String) -> Unit) {
        if (video == null) return
        if (video.isVideo) {
            if (isFileExist(context, this)) {
                log("Opening file ${this.filename()}")
                video.prepare(context) {
                    playLocalVideo(context)
                }
            } else {
                val url = this.downloadableUrl
                if (url != null) assetFileManager.downloadFileByOkHttp(context, url, this.filename(), this.folderName(), this.title, { success, errorMessage ->
                    log("Callback from section")
                    onDone(success, errorMessage)
                })
            }
        } else if (video.isPdf || video.isImage || video.isAudio || isFlash) {
            // Keeps the raw url if building the downloadable URL throws.
            var url = video.url
            try {
                url = this.downloadableUrl
            } catch (e: Exception) { }
            log("Downloading from $url")
            if (url != null) assetFileManager.downloadFileByOkHttp(context, url, this.filename(), this.folderName(), this.title, { success, errorMessage ->
                log("Callback from section")
                onDone(success, this.filename())
            })
        }
    }

    private val shortTitle: String
        get() = if (this.title.length > 36) title.substring(0, 36) else title

    private fun firebaseAnalytics(activity: MainActivity) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, this.shortTitle)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, this.type)
        activity.analytics()?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

    private fun flurryAnalytics() {
        FlurryAgent.logEvent(
            "SELECT_CONTENT", hashMapOf(
                "Title" to shortTitle, "Type" to type
            )
        )
    }

    fun performClick(context: Context, root: View?, callingView: View?) {
        val activity = context as MainActivity
        // A locked item opens the subscription screen and returns before analytics, downloads or
        // the view counter run.
        if (isLocked) {
            activity.showSubscriptionFragment()
            return
        }
        firebaseAnalytics(activity)
        flurryAnalytics()
        // Also true when the copy exists only in the hard-cache archive.
        val exists = isFileExist(context, this)

        if (isVideo) {
            if (exists)
                prepare(context) {
                    playLocalVideo(context)
                }
            else if (isDownloadOnlyVideo) downloadItem(activity, root, context)
            else if (URLUtil.isValidUrl(url)) {
                playVideo(context, url)
            } else {
                // Reached when a streaming video's url is not a valid URL, so an error dialog is
                // shown instead of the player.
                val title = context.getString(R.string.video_play_error_title)
                val message = String.format(
                    context.getString(R.string.video_play_error_text),
                    context.getString(R.string.video_play_error_url)
                )
                GenericDialog.newInstance(title, message).show(activity.fragmentManager, "GenericDialog")
            }
        } else if (isImage || isPdf || isAudio || isFlash) {
            if (exists)
                prepare(context) { openFile(context, this) }
            else
                downloadItem(activity, root, context)
        }

        // Counted on every unlocked tap, whatever branch ran above.
        Prefs(context).onVideoViewed()

        if (Prefs(context).needToShowRateApp()) {
            try {
                // Showing a dialog after the activity state is saved throws IllegalStateException;
                // it is caught so the tap still completes.
                RateAppDialog().show((context as MainActivity).supportFragmentManager, "RateAppDialog")
            } catch (ex: IllegalStateException) {
            }
        }
    }

    private fun playVideo(context: Context, url: String) {
        val ctx = context as MainActivity
        ctx.assetFileManager?.setAllDownloadingsFalse()
        val path: String = getFile(context, this).absolutePath
        val intent = Intent(context, VideoActivity::class.java)
        intent.putExtra("categoryName", categoryName)
        intent.putExtra("sectionName", sectionName)
        intent.putExtra("title", title)
        // Unlike playLocalVideo, the remote url is passed so VideoActivity streams it.
        intent.putExtra("url", url)
        intent.putExtra("advert", advert)
        context.startActivity(intent)
    }

    private fun downloadItem(activity: MainActivity, root: View?, context: Context) {
        // Without a root or these views the animation is skipped but the download still runs.
        val downloadIcon = root?.findViewById(R.id.download) as ImageView?
        val progressBar = root?.findViewById(R.id.progressBar) as ProgressBar?

        if (downloadIcon != null && progressBar != null) {
            var rotation = downloadIcon.rotation
            downloadIcon.animate().rotation(rotation + 360f).alpha(0F).setDuration(anim(iconAnimationDuration)).start()
            progressBar.animate().alpha(1F).setDuration(anim(iconAnimationDuration)).start()
        }

        // Set before the download starts, so tapping another download-only video replaces it and
        // stops this one from playing on completion.
        if (isDownloadOnlyVideo) downloadOnlyVideoToPlay = this

        downloadAndPlayLocal(context, this, activity.assetFileManager!!, { success, filename ->
            if (downloadIcon != null && progressBar != null) {
                val rotation1 = downloadIcon.rotation
                // Success shows the delete icon, failure returns to the download icon.
                downloadIcon.setImageResource(if (success) R.drawable.delete else R.drawable.download)
                downloadIcon.animate().rotation(rotation1 + 360f).alpha(1F).setDuration(anim(iconAnimationDuration)).start()
                progressBar.animate().alpha(0F).setDuration(anim(iconAnimationDuration)).start()
            }
            // A failed download opens and plays nothing. Local playback happens only when openFile
            // reports that it opened nothing, this is still the pending download-only video, and no
            // player is already active.
            if (success && !openFile(context, this) && (downloadOnlyVideoToPlay == this) && !VideoActivity.isActive())
                playLocalVideo(context)
        })
    }

    /**
     * Both forms place url directly into YouTube templates, so url is expected to be a video id.
     */
    val youtubeUrl get() = "http://www.youtube.com/embed/$url?version=3&autoplay=1&html5=1"
    val youtubeUrlForPlayer get() = "https://www.youtube.com/watch?v=$url&html5=1"

    /**
     * Checks only the archive, not the file on disk.
     */
    fun isHardCached(context: Context): Boolean {
        val file = getFile(context, this)
        return HardCacheArchive.isAvailable(file)
    }

    /**
     * Runs onDone immediately when the file is on disk, otherwise restores it from the archive and
     * runs onDone only if the restored file exists. With neither, onDone is never called.
     */
    private fun prepare(context: Context, onDone: () -> Unit) {
        val file = getFile(context, this)
        if (file.exists()) {
            onDone()
            logTar("File $title exist and can be played. Opening file.")
        } else if (HardCacheArchive.isAvailable(file)) {
            logTar("File $title probably was deleted. Restoring file from archive.")
            HardCacheArchive.open(context) {
                val restoredFile = getFile(context, this)
                logTar("File $title ${if (restoredFile.exists()) "was restored successfully" else "was not restored"}")
                if (restoredFile.exists()) {
                    logTar("Opening restored file")
                    onDone()
                }
            }
        }
    }

}
