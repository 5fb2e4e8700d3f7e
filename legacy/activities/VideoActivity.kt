/*
 * Full-screen playback screen that plays a local file or an HLS stream through ExoPlayer, or loads
 * a page into a WebView, depending on whether the intent carries a path, url or video extra. For
 * player playback, onCreate builds the player, wires the frame-step, flip, mute, share and speed
 * buttons, and calls createThumbnails, which decodes a strip of preview frames on a background
 * thread and adds them on the UI thread. Controls are faded by showControls, and
 * resetAutoHideTimer schedules a fade-out four seconds later while playing. Taps, button presses,
 * seekbar touches and the start of playback restart that timer. The speed buttons are fanned out
 * and collapsed by showFABMenu, and updateSpeed applies the chosen rate. onBackPressed and
 * onDestroy release the player, timer and WebView.
 */
package com.renvavik.android.activities

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvavik.android.R
import com.renvavik.android.models.MediaObject
import com.renvavik.android.utils.AdvertManager
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.HSPreviewLoader
import com.renvavik.android.utils.Prefs
import com.renvavik.android.utils.ZoomableExoPlayerView
import com.renvavik.android.utils.dpToPx

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Acts as the HSExoPlayerDelegate of videoView, which onCreate sets, so taps on the player arrive
 * in touched. As a Player.EventListener it receives onIsPlayingChanged, which drives the auto-hide
 * timer and keep-screen-on.
 */
class VideoActivity : BaseActivity(), HSExoPlayerDelegate, Player.EventListener {
    var view: View? = null
    var container: FrameLayout? = null
    private var thumbnailContainer: LinearLayout? = null
    private var videoView: ZoomableExoPlayerView? = null
    private var webView: WebView? = null
    lateinit var shareButton: FrameLayout
    /**
     * Replaced, not reused, in resetAutoHideTimer, because a cancelled Timer cannot schedule
     * again.
     */
    private var autoHideTimer: Timer = Timer()
    /**
     * Tracks the intended control state so that showControls can skip calls that change nothing.
     */
    private var controlsShown = true
    private var muted = false
    /**
     * Passed to seekTo, which takes milliseconds, so each frame-step press moves the position by
     * 41 ms.
     */
    private val frameDist = 41
    /**
     * Generation token for createThumbnails: each run stamps a new time, and a background result
     * is only added if the stamp is still its own.
     */
    private var timestamp = Calendar.getInstance().time
    private var exoPlayerManager: HSPreviewLoader? = null
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * After onCreate's player branch, at most one of videoPath and videoUrl is non-empty, with
     * path taking priority. Their callers pick whichever is non-empty.
     */
    private var videoPath = ""
    private var videoUrl = ""
    private var advert: String? = null
    private var fabOpen = false
    private var sectionName: String? = null
    private var categoryName: String? = null
    private var titleString: String? = null
    private var lastIsPlaying = false
    /**
     * Duration in milliseconds as read from the media metadata. It is only set for local files,
     * because createThumbnails returns early for http sources.
     */
    var duration: Long = 0
    private var videoWidth: Long = 0
    private var videoHeight: Long = 0

    companion object {
        /**
         * Set true in onCreate and cleared only in onBackPressed.
         */
        var isActive = false
    }

    /**
     * Each value's speed is handed directly to PlaybackParameters, where 1.0 is normal rate.
     */
    enum class VideoSpeed(val speed: Float) {
        Speed1_3(0.33333334f),
        Speed1_2(0.5f),
        Speed3_4(0.75f),
        SpeedDefault(1.0f);
    }


    /**
     * With auto-hide enabled, a tap toggles control visibility. Otherwise it toggles play and
     * pause and collapses the speed menu. The exoPlayer check matters because the WebView path
     * never creates a player.
     */
    override fun touched() {
        if (Config.shouldAutoHideVideoControls) {
            showControls(!controlsShown)
        } else {
            if (exoPlayer != null) {
                exoPlayer!!.playWhenReady = !exoPlayer!!.playWhenReady
                showFABMenu(false)
            }
        }
    }

    private fun showControls(show: Boolean) {
        // Early return keeps repeated hide requests from the timer from restarting the fade or
        // rescheduling the timer.
        if (controlsShown == show) return
        controlsShown = show
        val controller = videoView?.findViewById<PlayerControlView>(R.id.exo_controller)
        val muteButton = findViewById<FrameLayout>(R.id.fabButtonMute)
        val fabContainer13 = findViewById<FrameLayout>(R.id.fabContainer1_3)
        val fabContainer12 = findViewById<FrameLayout>(R.id.fabContainer1_2)
        val fabContainer34 = findViewById<FrameLayout>(R.id.fabContainer3_4)
        val fabContainer1 = findViewById<FrameLayout>(R.id.fabContainerDefault)
        // controller may be null if videoView is missing, hence the safe call below.
        val lookups = arrayOf(controller, muteButton, shareButton, fabContainer13, fabContainer12, fabContainer34, fabContainer1)
        lookups.forEach {
            // Only views that are currently VISIBLE are faded, so speed containers that
            // showFABMenu has set to GONE are left alone. Visibility is never changed here, so
            // hidden controls still take touches.
            if (it?.visibility == View.VISIBLE) {
                it.animate().alpha(if (controlsShown) 1.0f else 0.0f).setDuration(250)
            }
        }
        if (controlsShown) {
            // Showing controls starts a fresh countdown, so they fade again four seconds later if
            // playback continues.
            resetAutoHideTimer()
        }
    }

    private fun showFABMenu(show: Boolean) {
        val container = findViewById<FrameLayout>(R.id.fabButtonContainer)
        val fab =  videoView!!.findViewById<FloatingActionButton>(R.id.exo_speed_fab)
        val fabContainer13 = findViewById<FrameLayout>(R.id.fabContainer1_3)
        val fabContainer12 = findViewById<FrameLayout>(R.id.fabContainer1_2)
        val fabContainer34 = findViewById<FrameLayout>(R.id.fabContainer3_4)
        val fabContainer1 = findViewById<FrameLayout>(R.id.fabContainerDefault)
        val containers = listOf(fabContainer13, fabContainer12, fabContainer34, fabContainer1)
        val xy = IntArray(2)
        // The speed button's window position is the anchor from which the option containers fan
        // out and back.
        fab.getLocationInWindow(xy)
        if (show) {
            fabOpen = true
            // Spacing between options is 1.2 button heights. For example, with a 100 px button at
            // window y 800, gap is 120 and the targets for translationY are 799, 679, 559 and 439
            // for the four containers in list order.
            val gap = (fab.height * 1.2).toFloat()
            containers.forEach {
                it.x = xy[0].toFloat()
                it.y = xy[1].toFloat()
                // The main button container is faded out while the menu is open and faded back in
                // when it closes.
                container.animate().alpha(0.0f).start()
                it.alpha = 0.0f
                it.visibility = View.VISIBLE
                it.animate().translationY((xy[1] - (containers.indexOf(it) * gap + 1))).alpha(1.0f).start()
            }
        } else {
            fabOpen = false
            containers.forEach {
                // Each container slides back to the anchor and becomes GONE only after the
                // animation ends, so it stays visible while fading.
                it.animate().translationY((xy[1]).toFloat()).alpha(0.0f).withEndAction({ it.visibility = View.GONE }).start()
            }
            container.animate().alpha(1.0f).start()
        }
    }

    private fun updateSpeed(speed: VideoSpeed) {
        // A speed is applied only while the menu is open. When it is closed, the call just opens
        // the menu.
        if (fabOpen) {
            showFABMenu(false)
            val controller = videoView!!.findViewById<PlayerControlView>(R.id.exo_controller)
            val text = when (speed) {
                VideoSpeed.Speed1_3 -> resources.getString(R.string.speed_1_3)
                VideoSpeed.Speed1_2 -> resources.getString(R.string.speed_1_2)
                VideoSpeed.Speed3_4 -> resources.getString(R.string.speed_3_4)
                VideoSpeed.SpeedDefault -> resources.getString(R.string.defaultspeed)
            }
            val speedLabel = controller.findViewById<TextView>(R.id.exo_speed_label)
            speedLabel.text = text
            // Applied after the label update. A null player, as on the WebView path, leaves the
            // rate unchanged.
            exoPlayer?.playbackParameters = PlaybackParameters(speed.speed)
        } else {
            showFABMenu(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        videoView?.configChanged(newConfig)
        // Screen width changes on rotation, so the strip is rebuilt. initialSetup true also
        // reloads the metadata.
        if (videoPath.isNotEmpty()) {
            createThumbnails(videoPath, true)
        } else {
            createThumbnails(videoUrl, true)
        }
    }

    private fun resetAutoHideTimer() {
        // Nothing is scheduled while paused, so controls stay visible until playback resumes and
        // onIsPlayingChanged restarts the timer.
        if (Config.shouldAutoHideVideoControls) {
            val playing = exoPlayer?.isPlaying ?: false
            if (playing) {
                try {
                    autoHideTimer.cancel()
                } catch (ignored: Exception) {
                }
                autoHideTimer = Timer()
                autoHideTimer.schedule(object : TimerTask() {
                    override fun run() {
                        // The Timer's background thread hands the check and the hiding to the UI
                        // thread, where the player and the views may be used.
                        runOnUiThread {
                            val playing = exoPlayer?.isPlaying ?: false
                            if (playing) {
                                showControls(false)
                            }
                        }
                    }
                }, 4000)
            }
        }
    }

    /**
     * The extras decide the mode: path or url builds an ExoPlayer, and otherwise video loads a
     * page into the WebView. If none is present, the layout is shown without playback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActive = true
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video)
        videoView = findViewById<ZoomableExoPlayerView>(R.id.videoView)
        webView = findViewById<WebView>(R.id.webView)
        container = findViewById<FrameLayout>(R.id.viewContainer)
        thumbnailContainer = findViewById<LinearLayout>(R.id.thumbnailContainer)
        val seekbarListener: View.OnTouchListener = object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                Log.d("touched!", "touched!")
                // Returning false leaves the touch to the time bar, so seeking still works while
                // the hide countdown restarts.
                resetAutoHideTimer()
                return false
            }
        }
        val seekbar = findViewById<DefaultTimeBar>(R.id.exo_progress)
        seekbar.setOnTouchListener(seekbarListener)
        shareButton = findViewById<FrameLayout>(R.id.fabButtonShare)

        if (intent.hasExtra("advert")) {
            advert = intent.getStringExtra("advert")
        }
        if (intent.hasExtra("sectionName")) {
            sectionName = intent.getStringExtra("sectionName")
        }
        if (intent.hasExtra("categoryName")) {
            categoryName = intent.getStringExtra("categoryName")
        }
        if (intent.hasExtra("title")) {
            titleString = intent.getStringExtra("title")
        }

        shareButton.setOnClickListener {
            resetAutoHideTimer()
            val shareIntent = Intent()
            // Sharing needs all three extras to build a link. If any is missing, the button does
            // nothing beyond resetting the timer.
            if (categoryName != null && sectionName != null && titleString != null) {
                val link = Prefs.makeVideoLink(this, categoryName!!, sectionName!!, titleString!!)
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, link)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, titleString))
                // Playback is paused once the chooser has been started, so the video does not run
                // on behind it.
                exoPlayer?.playWhenReady = false
            }
        }

        if (intent.hasExtra("path") || intent.hasExtra("url")) {
            thumbnailContainer?.visibility = View.VISIBLE
            fabOpen = false
            webView?.visibility = View.GONE
            // The adaptive track selector fed by a bandwidth meter is used for both sources.
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(
                    bandwidthMeter)
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
            exoPlayer?.addListener(this)
            this.videoView!!.delegate = this
            // A path is checked first, so if both extras are present the local file wins and url
            // is ignored.
            if (intent.hasExtra("path")) {
                videoPath = intent.getStringExtra("path") ?: ""

                val sourceUri = Uri.parse(videoPath)
                val dataSpec = DataSpec(sourceUri)
                val fileDataSource = FileDataSource()

                // If the local file cannot be opened, the screen closes here rather than stay
                // with an unprepared player. The probe's handle is closed before the player opens
                // the file again.
                try {
                    fileDataSource.open(dataSpec)
                    fileDataSource.close()
                } catch (e: Exception) {
                    finish()
                    return
                }

                // The factory always hands back the same FileDataSource instance.
                val factory = DataSource.Factory { fileDataSource }

                // Local files go through an extractor-based source, while urls are treated as HLS
                // playlists below.
                val audioSource = ExtractorMediaSource.Factory(factory)
                        .setExtractorsFactory(DefaultExtractorsFactory())
                        .createMediaSource(dataSpec.uri);
                exoPlayer!!.prepare(audioSource)
            } else {
                videoUrl = intent.getStringExtra("url") ?: ""
                val dataSourceFactory = DefaultDataSourceFactory(
                        this, Util.getUserAgent(this, Config.app))
                val videoSource = HlsMediaSource.Factory(
                        dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
                exoPlayer!!.prepare(videoSource)
            }

            // Playback starts as soon as the source is prepared enough.
            exoPlayer!!.playWhenReady = true

            val controller = videoView!!.findViewById<PlayerControlView>(R.id.exo_controller)

            val previousFrameButton = controller.findViewById<ImageButton>(R.id.exo_prevframe)
            // Stepping pauses first, so the player stays at the new position instead of playing on
            // from it.
            previousFrameButton.setOnClickListener {
                resetAutoHideTimer()
                exoPlayer!!.playWhenReady = false
                exoPlayer!!.seekTo(exoPlayer!!.currentPosition - frameDist)
            }
            val nextFrameButton = controller.findViewById<ImageButton>(R.id.exo_nextframe)
            nextFrameButton.setOnClickListener {
                resetAutoHideTimer()
                exoPlayer!!.playWhenReady = false
                exoPlayer!!.seekTo(exoPlayer!!.currentPosition + frameDist)
            }
            val flipButton = controller.findViewById<ImageButton>(R.id.exo_flip)
            flipButton.setOnClickListener {
                resetAutoHideTimer()
                videoView?.flip()
            }
            findViewById<FrameLayout>(R.id.fabButtonMute).setOnClickListener {
                resetAutoHideTimer()
                // The mute flag is kept here and pushed to videoView together with the matching
                // icon, so icon and audio stay in step.
                muted = !muted
                val image = findViewById<ImageView>(R.id.mute_button_image)
                image.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@VideoActivity,
                        if (muted) R.drawable.ic_mute else R.drawable.ic_unmute
                    )
                )
                videoView?.mute(muted)
            }
            // For http urls createThumbnails only sets a background colour, so only local paths
            // get frame thumbnails.
            if (videoPath.isNotEmpty()) {
                createThumbnails(videoPath, true)
            } else {
                createThumbnails(videoUrl, true)
            }
            // A non-positive show timeout keeps ExoPlayer's controller from hiding itself, and
            // touches do not hide it either. Visibility is handled only by the alpha fades in
            // showControls.
            videoView!!.controllerShowTimeoutMs = -1
            videoView!!.controllerHideOnTouch = false
            videoView!!.showController()
            val speedButton = videoView!!.findViewById<FloatingActionButton>(R.id.exo_speed_fab)
            speedButton.setOnClickListener {
                // The speed button toggles the menu, while the option buttons below go through
                // updateSpeed, which closes it and applies the rate.
                if (!fabOpen) {
                    showFABMenu(true)
                } else {
                    showFABMenu(false)
                }
            }
            findViewById<FloatingActionButton>(R.id.fabButton1_2).setOnClickListener {
                resetAutoHideTimer()
                updateSpeed(VideoSpeed.Speed1_2)
            }
            findViewById<FloatingActionButton>(R.id.fabButton1_3).setOnClickListener {
                resetAutoHideTimer()
                updateSpeed(VideoSpeed.Speed1_3)
            }
            findViewById<FloatingActionButton>(R.id.fabButton3_4).setOnClickListener {
                resetAutoHideTimer()
                updateSpeed(VideoSpeed.Speed3_4)
            }
            findViewById<FloatingActionButton>(R.id.fabButtonDefault).setOnClickListener {
                resetAutoHideTimer()
                updateSpeed(VideoSpeed.SpeedDefault)
            }
            // The player is attached to the view only after all controller wiring is done.
            videoView!!.player = exoPlayer
        } else if (intent.hasExtra("video")) {
            val mediaObjectJson = intent.getStringExtra("video")
            val media = MediaObject.fromJson(mediaObjectJson ?: "")
            videoView?.visibility = View.GONE
            // JavaScript and autoplay without a gesture are enabled so that the injected script
            // below can start the page's video.
            webView?.settings?.pluginState = WebSettings.PluginState.ON
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.useWideViewPort = true
            webView?.settings?.loadWithOverviewMode = true
            // The callback given to RedirectToAppClient runs a script that calls play() on the
            // page's first video element.
            webView?.webViewClient = RedirectToAppClient {
                webView?.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()")
            }
            webView?.webChromeClient = WebChromeClient()
            webView?.settings?.mediaPlaybackRequiresUserGesture = false
            // On recreation, the WebView state saved in onSaveInstanceState is restored instead of
            // loading the url again.
            if (savedInstanceState != null) {
                webView?.restoreState(savedInstanceState)
            } else {
                val youtube = media.youtubeUrl
                webView?.loadUrl(youtube)
                log("Youtube: $youtube")
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Only the transition from not playing to playing restarts the timer, so repeated
        // callbacks with the same state do not reschedule it.
        if (Config.shouldAutoHideVideoControls && isPlaying && !lastIsPlaying) {
            resetAutoHideTimer()
        }
        lastIsPlaying = isPlaying
        // The screen stays awake only while media is actually playing.
        videoView?.keepScreenOn = isPlaying
    }

    private fun createThumbnails(path: String?, initialSetup: Boolean) {
        val retriever = MediaMetadataRetriever()
        try {
            // Remote sources get a plain coloured background. The retriever is released before the
            // early return because no thread will release it.
            if (path != null && path.startsWith("http")) {
                thumbnailContainer?.setBackgroundColor(resources.getColor(R.color.noThumbnailColour))
                retriever.release()
                return
            } else {
                retriever.setDataSource(path)
            }
            if (initialSetup) {
                // The three metadata values are only read on initial setup. Later calls reuse the
                // stored duration and size.
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toLong()
                videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toLong()
            }
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val height = dpToPx(this, 40)

            // Thumbnail count is the number of frames of strip height needed to cover the screen
            // width. For example, with a 1920x1080 video, a height of 120 px and a 1080 px screen,
            // one frame is 1920*120/1080 = 213 px wide, and 1080/213 rounds up to 6.
            val count = ceil(screenWidth.toFloat() / (videoWidth * height / videoHeight)).roundToInt()
            // Duration is in milliseconds but getFrameAtTime takes microseconds, hence the factor
            // 1000. A 60 s video with count 6 gives a 10 s step, and the first frame is taken at
            // the middle of the first slice, 5 s.
            val step = (duration * 1000) / count
            var time: Long = (duration * 1000) / count / 2
            val bit = retriever.getFrameAtTime(time)
            val imageView = ImageView(this)
            imageView.setImageBitmap(bit)
            imageView.adjustViewBounds = true
            // The first frame is decoded here on the UI thread, replacing any earlier strip. The
            // remaining frames follow in the background thread.
            thumbnailContainer?.removeAllViews()
            thumbnailContainer?.addView(imageView)
            // Each slot gets an equal share of the screen width, 1080/6 = 180 px in the example.
            val width = screenWidth / count
            var layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = layoutParams
            timestamp = Calendar.getInstance().time
            val originalTimeStamp = timestamp
            // The background loop continues the midpoints, at 15, 25, 35, 45 and 55 s in the
            // example, and skips frames the retriever cannot decode. It then releases the
            // retriever before handing the bitmaps to the UI thread.
            Thread {
                val thumbs = ArrayList<Bitmap>()
                for (i in 1 until count) {
                    time += step
                    retriever.getFrameAtTime(time)?.let {
                        thumbs.add(it)
                    }
                }
                retriever.release()
                runOnUiThread {
                    // Drop results from an older run that a newer call has superseded
                    if (timestamp == originalTimeStamp) {
                        for (thumb in thumbs) {
                            val layout = LinearLayout.LayoutParams(width, height)
                            layout.gravity = Gravity.CENTER_VERTICAL
                            val image = ImageView(this)
                            image.layoutParams = layout
                            image.adjustViewBounds = true
                            image.setImageBitmap(thumb)
                            image.scaleType = ImageView.ScaleType.FIT_CENTER
                            thumbnailContainer?.addView(image)
                        }
                    }
                    // The list is cleared whether or not its bitmaps were added, so a discarded
                    // run keeps no references.
                    thumbs.clear()
                }
            }.start()
        } catch (ex: Exception) {
            // The thread that releases the retriever was not started.
            retriever.release()
        }
    }

    override fun onBackPressed() {
        // The view's player is stopped and released here, before the advert check and the normal
        // back handling finish the activity.
        isActive = false
        videoView?.player?.stop()
        videoView?.player?.release()
        videoView?.player = null
        exoPlayerManager?.onStop()
        exoPlayerManager = null
        // The advert extra from the intent, which may be null, is passed on unchanged.
        AdvertManager.checkAds(advert)
        super.onBackPressed()
    }

    /**
     * The timer is cancelled so that no pending hide task runs against a destroyed activity, and
     * the player is released however the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            autoHideTimer.cancel()
        } catch (ignored: Exception) {
        }
        // The listener is removed before release so that no further player callbacks reach this
        // activity.
        exoPlayer?.removeListener(this)
        exoPlayer?.release()
        exoPlayer = null
        try {
            // Destroying the WebView is wrapped because it may be null or already unusable.
            webView?.destroy()
        } catch (ignored: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restoreState call in onCreate's WebView branch.
        webView?.saveState(outState)
    }
}
