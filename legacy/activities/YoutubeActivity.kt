/*
 * Plays one YouTube video, whose id and share details come from Intent extras, in a chromeless
 * player run by its own controls: a play/pause button, a percentage seek bar and a remaining-time
 * label. onCreate wires the views and starts player initialization, and onInitializationSuccess
 * stores the player, loads the video and attaches the two listeners. The playback listener starts
 * a Handler loop that calls displayCurrentTime every 100 ms and removes it on pause or stop. The
 * seek bar's tag separates user drags from the loop's own updates. Taps inside the player view
 * toggle playback, and rotation rearranges the player and controls inside their RelativeLayout.
 */
package com.renvavik.android.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.renvavik.android.R
import com.renvavik.android.utils.AdvertManager
import com.renvavik.android.utils.Prefs

class YoutubeActivity : YouTubeBaseActivity(),
    YouTubePlayer.OnInitializedListener,
    View.OnClickListener {
    /**
     * Request code given to the recovery error dialog; onActivityResult matches it to retry
     * initialization.
     */
    val RECOVERY_DIALOG_REQUEST = 1
    /**
     * Filled from string resources in onCreate before the first initialize call, and reused when
     * initialization is retried.
     */
    var DEVELOPER_KEY = ""
    // YouTube player view
    var playerView: YouTubePlayerView? = null
    /**
     * Null until onInitializationSuccess; control paths check it or use safe calls, so a tap
     * before initialization does nothing.
     */
    private var mPlayer: YouTubePlayer? = null
    var videoId: String? = null
    lateinit var mPlayTimeTextView: TextView
    private var mHandler: Handler? = null
    lateinit var controlsContainer: RelativeLayout
    lateinit var mSeekBar: SeekBar
    lateinit var btnPlay:ImageButton
    lateinit var buttonFullScreen: ImageButton
    var isFullScreen = false
    var advert: String? =null
    var sectionName: String? = null
    var categoryName: String? = null
    lateinit var shareButton: ImageView
    lateinit var btnInfo: ImageView
    var titleString: String? = null
    /**
     * A single shared instance, so removeCallbacks(runnable) can cancel what postDelayed(runnable)
     * scheduled.
     */
    private val runnable = Runnable { runnableNext() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for the whole window before the layout is inflated.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_youtube)
        btnInfo = findViewById(R.id.btn_info)
        btnInfo.setOnClickListener {
            val intent = Intent(this,PlayerInfoActivity::class.java)
            startActivity(intent)
        }
        shareButton = findViewById(R.id.share_button)

        // advert is later handed to AdvertManager on back; the other three strings feed the share
        // link.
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
            val myIntent = Intent()
          // Sharing needs all three extras; if any is missing, the share button does nothing.
          if (  categoryName!=null && sectionName!=null && titleString!=null){
              val link = Prefs.makeVideoLink(this,categoryName!!, sectionName!!, titleString!!)
              myIntent.action = Intent.ACTION_SEND
              myIntent.putExtra(Intent.EXTRA_TEXT, link)
              myIntent.type = "text/plain"
              startActivity(Intent.createChooser(myIntent, titleString))
              // Playback pauses while the chooser is open, and the icon is switched to play right
              // away.
              btnPlay.setImageResource(R.drawable.ic_youtube_play)
              mPlayer?.pause()
          }

        }
        // Created on the main thread, so the refresh runnable runs where it may touch views.
        mHandler = Handler()
        DEVELOPER_KEY = getString(R.string.developerKey)
        if (intent.hasExtra("id")) {
            videoId = intent.getStringExtra("id")
        }
        mSeekBar = findViewById<SeekBar>(R.id.video_seekbar)
        // true means seek bar changes come from the user; displayCurrentTime sets it false around
        // its own updates.
        mSeekBar.tag = true
        val color = Color.parseColor("#FF0000")
        mSeekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        mSeekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
               override fun onProgressChanged(SeekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // the tag is false while the bar is moved by the playback timer
                    if (SeekBar != null && SeekBar.tag == true) {
                        // Progress is a percentage of the bar's default 0..100 range, so progress
                        // 25 on a 240000 ms video seeks to 240000 * 25 / 100 = 60000 ms;
                        // multiplying before dividing keeps integer precision.
                        mPlayer?.seekToMillis(mPlayer!!.durationMillis * progress / 100)
                    }
                }

               override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

              override  fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }

        // player controls container
        controlsContainer =  findViewById(R.id.controls_wrapper)
        // player controls
        btnPlay = findViewById<ImageButton>(R.id.pause_video)
        // The activity handles this click itself, and onClick casts the clicked view to
        // ImageButton.
        btnPlay.setOnClickListener(this)

        mPlayTimeTextView = findViewById(R.id.play_time)


        playerView = findViewById(R.id.youtubeView)
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        playerView?.initialize(DEVELOPER_KEY, this)

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only the finger-up of a gesture toggles, so one tap gives one toggle; the event is
        // always passed on to super afterwards, so the views still receive it.
        if (ev != null && ev.action == MotionEvent.ACTION_UP) {
            if (playerView != null) {
                if (isViewContains(playerView!!, ev.x.toInt(), ev.y.toInt())) {
                    if (mPlayer != null) {
                        if (mPlayer!!.isPlaying) {
                            mPlayer!!.pause()
                        } else {
                            mPlayer!!.play()
                        }

                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)

    }

    /**
     * Builds the view's rectangle from its on-screen top-left corner plus its size. Rect.contains
     * includes the left and top edges but not the right and bottom, so a view at (0,200) sized
     * 1080x600 contains (500,799) but not (500,800).
     */
    private fun isViewContains(view: View, rx: Int, ry: Int): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        val w = view.width
        val h = view.height

        return Rect(x, y, x + w, y + h).contains(rx, ry)
    }

     /**
      * Refreshes the time and reschedules itself every 100 ms; the loop only stops when
      * removeCallbacks runs in onPaused, onStopped or onDestroy.
      */
     fun runnableNext(){
         displayCurrentTime()
         // Reposting the same runnable keeps one loop that removeCallbacks can stop.
         mHandler?.postDelayed(runnable, 100)

     }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both casts require the player view and the controls to sit directly in a RelativeLayout.
        val playerParams = playerView?.layoutParams as RelativeLayout.LayoutParams
        val layoutParams = controlsContainer.layoutParams as RelativeLayout.LayoutParams

        // In landscape, the controls are pinned to the bottom and the player stacks above them; in
        // portrait, the controls go below the player. Passing 0 as the anchor clears the rule the
        // other orientation set.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerParams.addRule(RelativeLayout.ABOVE,R.id.controls_wrapper)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.BELOW, 0)
        } else {
            playerParams.addRule(RelativeLayout.ABOVE, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0)
            layoutParams.addRule(RelativeLayout.BELOW, R.id.youtubeView)
        }
        playerView?.setLayoutParams(playerParams)
        controlsContainer.setLayoutParams(layoutParams)
        // Keeps the player's own fullscreen mode off, so these layout rules decide placement.
        mPlayer?.setFullscreen(false)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        mPlayer = player
        // A restored player keeps its earlier video, so it is loaded only on a fresh start.
        if (!wasRestored && videoId != null) {
            player?.loadVideo(videoId)
        }
        // Chromeless hides the player's built-in controls, which is why this activity draws its
        // own button, bar and time label.
        player?.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
        player?.setPlaybackEventListener(mPlaybackEventListener)



        player?.setPlayerStateChangeListener(mPlayerStateChangeListener)
    }

    override fun onBackPressed() {
        // Passes the advert extra along before the activity finishes.
        AdvertManager.checkAds(advert)
        super.onBackPressed()
    }

    /**
     * The refresh loop stops with the activity, whether or not the player reported a pause.
     */
    override fun onDestroy() {
        mHandler?.removeCallbacks(runnable)
        super.onDestroy()
    }


     override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        // Only user-recoverable failures show a dialog; its outcome comes back through
        // onActivityResult with RECOVERY_DIALOG_REQUEST.
        if (errorReason != null && errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST)?.show();
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            playerView?.initialize(DEVELOPER_KEY, this)
        }
    }

    override fun onClick(view: View?) {
        if (mPlayer != null) {
            // The icon shows the action the next tap will perform: play while paused, pause while
            // playing.
            if (mPlayer!!.isPlaying) {
                (view as ImageButton).setImageResource(R.drawable.ic_youtube_play)
                mPlayer?.pause()
            } else {
                (view as ImageButton).setImageResource(R.drawable.ic_youtube_pause)
                mPlayer?.play()
            }

        }

    }



    private fun displayCurrentTime() {
        if (mPlayer == null) return

        // The label counts down, so it shows the duration minus the current position.
        val formattedTime  = formatTime(mPlayer!!.durationMillis - mPlayer!!.currentTimeMillis)
       if (mPlayer!=null){
           // With the tag false, onProgressChanged does not seek back to the rounded position. For
           // example, 61500 of 240000 ms gives 25.625, which rounds to 26.
           mSeekBar.tag =false
           mSeekBar.progress = Math.round(100f * mPlayer!!.currentTimeMillis / mPlayer!!.durationMillis)
           mSeekBar.tag =true

       }

        mPlayTimeTextView.setText(formattedTime)
    }


    /**
     * Integer division truncates each unit. 3725000 ms gives 3725 s, 62 min and 1 h, formatted as
     * "1:02:05"; 65000 ms gives "01:05", with the hour part left out.
     */
    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        return (if (hours == 0) "" else "$hours:") + String.format("%02d:%02d", minutes % 60, seconds % 60)
    }

    var mPlaybackEventListener: YouTubePlayer.PlaybackEventListener = object : YouTubePlayer.PlaybackEventListener {
        override fun onPlaying() {
            btnPlay.setImageResource(R.drawable.ic_youtube_pause)
            // Starts the 100 ms loop and also refreshes right away, so the label updates without
            // waiting for the first tick.
            mHandler?.postDelayed(runnable, 100)
            // Called when playback starts, either due to user action or call to play().
            displayCurrentTime()
        }

        override fun onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
            btnPlay.setImageResource(R.drawable.ic_youtube_play)
            // Stops the refresh loop, so the bar and label hold the paused position.
            mHandler?.removeCallbacks(runnable)

        }

        override fun onStopped() {
            btnPlay.setImageResource(R.drawable.ic_youtube_play)
            // Same as a pause: the icon returns to play and the loop is cancelled.
            mHandler?.removeCallbacks(runnable)
        }

        override fun onBuffering(b: Boolean) {
            // Called when buffering starts or ends.

        }

        // Schedules a refresh after a jump, so the bar and label move to the new position.
        override fun onSeekTo(newPositionMillis: Int) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
            mHandler?.postDelayed(runnable, 100)
        }
    }

    var mPlayerStateChangeListener: YouTubePlayer.PlayerStateChangeListener = object : YouTubePlayer.PlayerStateChangeListener {
        override fun onLoading() {
            // Called when the player is loading a video
            // At this point, it's not ready to accept commands affecting playback such as play() or pause()
        }

        override fun onLoaded(s: String) {
            // Called when a video is done loading.
            // Playback methods such as play(), pause() or seekToMillis(int) may be called in this state.
        }

        override fun onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        // Shows the initial position and duration as soon as the video begins.
        override fun onVideoStarted() {
            // Called when playback of the video starts.
            displayCurrentTime()
        }

        override  fun onVideoEnded() {
            // Called when the video reaches its end.
        }

        override   fun onError(errorReason: YouTubePlayer.ErrorReason) {
            // Called when an error occurs.
        }
    }











}
