package com.renvavik.android.activities

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.flurry.android.FlurryAgent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.renvavik.android.R

class AdsActivity : AppCompatActivity() {

    /**
     * Intent extra keys read in onCreate; a caller passes the countdown seconds, video and link
     * URLs, button label and the name attached to analytics events under these keys.
     */
    companion object {
        val DURATION = "duration"
        val VIDEO_URL = "video_url"
        val MORE_INFO_URL = "more_info_url"
        val BUTTON_TEXT = "button_text"
        val NAME = "name"
    }

    lateinit var timerText: TextView
    lateinit var closeBtn: RelativeLayout
    lateinit var playerView: PlayerView
    lateinit var progressBar: ProgressBar
    lateinit var rootContainer: RelativeLayout
    lateinit var moreInfoBtn: TextView
    lateinit var backButton: ImageView
    private lateinit var player: SimpleExoPlayer
    private var trackSelector: DefaultTrackSelector? = null
    private var lastSeenTrackGroupArray: TrackGroupArray? = null
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    var isVideoStopped = false
    /**
     * Set on the first video size report so that the countdown starts once, after the video has
     * real dimensions rather than when the activity is created.
     */
    var isPlayerInitialized = false
    var timerRunnable: Runnable? = null
    private val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    /**
     * Seconds left before the ad can be closed; it defaults to 3 when no extra is given,
     * timerRunnable lowers it once per second, and any value at or below zero lets
     * tryCloseActivity finish the activity.
     */
    var duration: Int = 3
    var videoUrl: String = ""
    var moreInfoUrl: String = ""
    var buttonText = "Learn More"
    var name = ""
    var handler: Handler = Handler()
    var toolbar: Toolbar? = null
    /**
     * Start color for the next toolbar animation; setToolbarColor replaces it with the target
     * color as soon as that animation starts.
     */
    var currentColor = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersive sticky mode with hidden navigation is applied before super.onCreate so the ad
        // opens full screen; onResume applies it again while the countdown is not at zero.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)
        timerText = findViewById(R.id.timer_text)
        closeBtn = findViewById(R.id.btn_close)
        playerView = findViewById(R.id.video_view)
        moreInfoBtn = findViewById(R.id.btn_more_info)
        progressBar = findViewById(R.id.progress)
        rootContainer = findViewById(R.id.root_container)
        backButton = findViewById(R.id.imageBack)
        backButton.visibility = View.GONE
        toolbar = findViewById(R.id.toolbar)

        toolbar?.title = ""
        setSupportActionBar(toolbar)
        setToolbarColor(ContextCompat.getColor(this, R.color.colour1))

        // The layout stays invisible until the video listener reports a size and sets alpha back
        // to 1.
        rootContainer.alpha = 0f
        if (intent != null && intent.extras != null) {
            // Missing keys keep the field defaults, so duration stays 3 and buttonText stays
            // "Learn More" when those extras are absent.
            duration = intent.extras!!.getInt(DURATION, duration)
            videoUrl = intent.extras!!.getString(VIDEO_URL, "")
            moreInfoUrl = intent.extras!!.getString(MORE_INFO_URL, "")
            buttonText = intent.extras!!.getString(BUTTON_TEXT, buttonText)
            name = intent.extras!!.getString(NAME, "")
        }

        // An empty link hides the button; otherwise a tap logs AD_OPEN_MORE with the ad name and
        // opens the URL with whatever app handles ACTION_VIEW.
        if (moreInfoUrl == "") {
            moreInfoBtn.visibility = View.GONE
        } else {
            moreInfoBtn.text = buttonText
            moreInfoBtn.setOnClickListener {
                FlurryAgent.logEvent("AD_OPEN_MORE", hashMapOf("Name" to name))
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(moreInfoUrl)))
            }
        }

        if (videoUrl != "") {
            try {
                Uri.parse(videoUrl)
            } catch (e: Exception) {
            }
        }

        // The back image and the close button both go through tryCloseActivity, so taps before the
        // countdown ends do nothing.
        backButton.setOnClickListener {
            tryCloseActivity()
        }

        closeBtn.setOnClickListener {
            tryCloseActivity()
        }
        timerText.text = "Close in\n " + duration + " seconds"
        // Each run lowers duration by one and posts itself again after 1000 ms until the value
        // reaches zero. Starting from 3, the label reads 3, then 2, then 1 seconds, and about
        // three seconds after the first post it shows "Close". At that point the back image
        // appears and the runnable stops posting itself.
        timerRunnable = Runnable {
            duration--
            if (duration <= 0) {
                timerText.text = "Close"
                backButton.visibility = View.VISIBLE
            } else {
                timerText.text = "Close in\n " + duration + " seconds"
                timerRunnable?.let {
                    handler.postDelayed(it, 1000)
                }
            }
        }
        FlurryAgent.logEvent("AD_SHOW", hashMapOf("Name" to name))
        initializePlayer()
    }

    /**
     * Closing is allowed only once duration is zero or less; the fade pair replaces the default
     * exit animation.
     */
    fun tryCloseActivity() {
        if (duration <= 0) {
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Animates from currentColor to newColor over 500 ms and applies each interpolated ARGB value
     * to both the toolbar background and the status bar, so the two change together.
     */
    fun setToolbarColor(newColor: Int) {
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, newColor)
        colorAnimation.duration = 500 // milliseconds
        colorAnimation.addUpdateListener { animator ->
            val color = animator.animatedValue as Int
            toolbar?.setBackgroundColor(color)
            window.statusBarColor = color
        }
        colorAnimation.start()
        currentColor = newColor
    }


    /**
     * Builds the player for videoUrl with an adaptive track selector and starts playback at once.
     * Any playback error finishes the activity. The first video size callback starts the close
     * countdown and reveals the layout.
     */
    private fun initializePlayer() {
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val userAgent = Util.getUserAgent(this, "mediaPlayerSample")
        mediaDataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        val eventLogger = EventLogger(trackSelector)
        val mediaSource =
            ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoUrl))
        // trackSelector was assigned a few lines above, so the non-null assertion holds here.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector!!)
        player.addAnalyticsListener(eventLogger)
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        playerView.hideController()
        player.addListener(object : Player.EventListener {
            override fun onSeekProcessed() {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                finish()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.v("state_changed","${player.duration}  ${player.currentPosition}")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }
        })
        player.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                // Size changes can be reported more than once; without this flag the countdown
                // would be posted again and would tick more than once per second.
                if (!isPlayerInitialized) {
                    timerRunnable?.let {
                        handler.postDelayed(it, 1000)
                    }
                }
                isPlayerInitialized = true
                rootContainer.alpha = 1f
                progressBar.visibility = View.GONE
            }

            override fun onRenderedFirstFrame() {
            }

        })
        player.prepare(mediaSource, false, false)
        player.playWhenReady = true
        // playbackPosition is 0 on this first call, so playback begins at the start of the video.
        player.seekTo(playbackPosition)
        playerView.shutterBackgroundColor = Color.TRANSPARENT
        playerView.player = player
        playerView.requestFocus()
        lastSeenTrackGroupArray = null
    }

    /**
     * Saves the current position and window index so that onResume can seek back to where playback
     * was paused.
     */
    private fun updateStartPosition() {
        playbackPosition = player.currentPosition
        currentWindow = player.currentWindowIndex
        player.playWhenReady = player.playWhenReady
    }

    private fun releasePlayer() {
        player.release()
        trackSelector = null
    }

    public override fun onStart() {
        super.onStart()
    }

    /**
     * Restores playback after a pause. A saved position beyond the player's duration is clamped to
     * that duration. If the duration is positive, the video is treated as finished and left
     * paused. Example: position 12000 with duration 10000 seeks to 10000 and sets isVideoStopped,
     * so every later resume also stays paused. A negative duration is also copied into the
     * position, and the next check then brings it up to 0.
     */
    public override fun onResume() {
        if (duration != 0) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        super.onResume()
        var playStatus = true
        if (playbackPosition > player.duration) {
            if (player.duration > 0) {
                isVideoStopped = true
                playStatus = false
            }
            playbackPosition = player.duration
        }
        if (isVideoStopped) {
            playStatus = false
        }
        if (this.playbackPosition < 0) {
            this.playbackPosition = 0
        }
        player.seekTo(playbackPosition)
        player.playWhenReady = playStatus
    }

    /**
     * Pauses the player and records the position that onResume later reads.
     */
    public override fun onPause() {
        super.onPause()
        player.playWhenReady = false
        updateStartPosition()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * The player is released before the activity is torn down, and the timer runnable is removed
     * from the handler.
     */
    override fun onDestroy() {
        timerRunnable?.let { handler.removeCallbacks(it) }
        releasePlayer()
        super.onDestroy()
    }

    /**
     * The system back action uses the same countdown gate as the close controls, so it cannot
     * dismiss the ad early.
     */
    override fun onBackPressed() {
        tryCloseActivity()
    }
}
