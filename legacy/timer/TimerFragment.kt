package com.renvavik.android.timer

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvavik.android.R
import com.renvavik.android.fragments.AppFragment
import com.renvavik.android.utils.CustomKeyboardView
import com.renvavik.android.utils.KeyboardCountEvent
import com.renvavik.android.utils.Prefs

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Fragment-style view for timing a dive with three UI states: idle (neither flag set), running
 * (isTimerRunning) and paused (isTimerPaused, reached through stop). Reset returns it to idle;
 * updateTimerState maps the two flags onto button visibility.
 */
class TimerFragment : AppFragment {

    private lateinit var startButton: Button
    private lateinit var stopButton: Button
    private lateinit var resetButton: Button
    private lateinit var pointButton: Button
    private lateinit var workingTime: EditText
    private lateinit var diveTitle: EditText
    private lateinit var shareBtn: ImageButton
    /**
     * Seconds, written into the working-time field whenever it is empty.
     */
    private val defaultWorkingTime = 35
    private lateinit var headerRow: LinearLayout

    /**
     * Only startTimer sets this to true, and only when the working time parses as a number; stop
     * and reset clear it.
     */
    private var isTimerRunning = false
    /**
     * Set by stop and cleared by reset. While it is set, a touch on the list does not restart the
     * timer.
     */
    private var isTimerPaused = false
    private var timerSubscription: Subscription? = null
    /**
     * Elapsed milliseconds of the current run, written on every tick. It keeps its value across
     * stop and returns to 0 only on reset.
     */
    private var timerMillis = 0
    /**
     * Makes the over-limit sound play once per run; runTimer clears it on each start.
     */
    private var isLimitReached = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var secondMediaPlayer: MediaPlayer
    /**
     * Limit in milliseconds, converted from the seconds typed in the working-time field. A point
     * whose lap is at or under this value counts as on time.
     */
    private var workingTimeValue = 0f

    /**
     * Copied from the moment runTimer starts, and written by getText as the Date line.
     */
    private var curStartTime:Date? = null
    private lateinit var points: RecyclerView
    private var adapter = PointsAdapter()
    /**
     * Labels handed out in order to new points, built from the dive title by runTimer and cleared
     * only by reset.
     */
    private var curItems = ArrayList<String>()
    /**
     * Index into curItems for the next point's label; it wraps to 0 after the last entry.
     */
    private var curIndex = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun init() {
        FrameLayout.inflate(context, R.layout.activity_timer, this)
        startButton = findViewById(R.id.startButton) as Button
        resetButton = findViewById(R.id.resetButton) as Button
        stopButton = findViewById(R.id.stopButton) as Button
        pointButton = findViewById(R.id.pointButton) as Button
        shareBtn = findViewById(R.id.btn_share) as ImageButton
        workingTime = findViewById(R.id.workingTime) as EditText
        diveTitle = findViewById(R.id.diveTitle) as EditText
        headerRow = findViewById(R.id.header_row) as LinearLayout
        points = findViewById(R.id.points) as RecyclerView

        // sound1 and sound2 each get their own player, so the limit alert and the point click can
        // overlap. close releases both.
        mediaPlayer = MediaPlayer.create(main()!!, R.raw.sound2)
        secondMediaPlayer = MediaPlayer.create(main()!!, R.raw.sound1)

        main()!!.disableSoftInputFromAppearing(diveTitle)
        main()!!.mKeyboardView.setListener(mOnKeyboardActionListener)
        main()!!.showHelpAnimation(false)

        points.layoutManager = LinearLayoutManager(context)
        points.adapter = adapter

        // Sets up the idle UI before any listener can change state. checkWorkingTime then fills in
        // the default 35 if the field is empty.
        updateTimerState()
        checkWorkingTime()
        setUpActionListeners()

    }

    /**
     * The ticker stops and both players are released here; playSound afterwards only hits the
     * ignored IllegalStateException.
     */
    override fun close(){
        timerSubscription?.unsubscribe()
        mediaPlayer.release()
        secondMediaPlayer.release()
    }

    private fun setUpActionListeners() {
        // Focus on the working-time field hides the custom keyboard, which is only opened for the
        // dive title.
        workingTime.setOnFocusChangeListener { view, b ->
            if (b) {
                main()!!.hideCustomKeyboard()
            }
        }

        diveTitle.setOnClickListener {
            hideKeyboard(main()!!)
            // Asks for focus only while the custom keyboard is hidden, so a tap on a title that is
            // already being edited doesn't post another delayed request.
            if (main()!!.mKeyboardView.visibility == View.INVISIBLE) {
                requestTitleFocus()
            }
        }

        diveTitle.setOnFocusChangeListener { view, b ->
            if (b) {
                hideKeyboard(main()!!)
                requestTitleFocus()
            }
        }

        adapter.setOnTouchDown {
            if (isTimerRunning) {
                addPoint()
            }
        }
        
        adapter.setOnClick { view ->
            if (!isTimerRunning) {
                val position = points.getChildLayoutPosition(view)
                val point = adapter.pointsList[position]
                adapter.filter(point.title)
            }
        }
        
        // Returns false so the touch still reaches the list and its items. On touch down it adds a
        // point while running, or starts the timer from idle; nothing happens while paused.
        points.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (isTimerRunning) {
                    addPoint()
                } else if (!isTimerPaused) {
                    startTimer()
                }
            }
            false
        }

        // The state is cleared in the end action, after both fades finish 200 ms later. Until then
        // the old state and labels stay in effect.
        resetButton.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                headerRow.animate().alpha(0f).setDuration(200)
                points.animate().alpha(0f).setDuration(200).withEndAction {
                    timerMillis = 0
                    curIndex = 0
                    curItems.clear()
                    isTimerRunning = false
                    isTimerPaused = false
                    timerSubscription?.unsubscribe()
                    adapter.clear()
                    updateTimerState()
                }
                
            }
            // The button touch listeners return true and act on ACTION_DOWN, so they respond at
            // press time rather than on release.
            true
        }

        pointButton.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                addPoint()
            }
            true
        }

        shareBtn.setOnClickListener {
            main()!!.shareTimer()
        }

        workingTime.setOnEditorActionListener { view, action, event ->
            if (action == EditorInfo.IME_ACTION_DONE) {
                checkWorkingTime()
            }
            false
        }

        startButton.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                startTimer()
            }
            true
        }

        stopButton.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                stop()
            }
            true
        }
    }
    
    private fun requestTitleFocus(){
        // Waits 300 ms after the system keyboard was asked to hide before focusing the title and
        // showing the custom keyboard.
        diveTitle.postDelayed({
            diveTitle.requestFocus()
            openKeyboard(diveTitle)
        }, 300)
    }

    private fun playSound(soundId: Int) {
        try {
            // sound1 goes to the second player and any other id to the first. seekTo(0) restarts a
            // sound that is still playing.
            if (soundId == R.raw.sound1) {
                secondMediaPlayer.seekTo(0)
                secondMediaPlayer.start()
            } else {
                mediaPlayer.seekTo(0)
                mediaPlayer.start()
            }
        } catch (e: IllegalStateException) {
        }
    }


    private fun addPoint() {
        // Takes the label at curIndex and then advances. With labels "12 ⇡", "12 ⇣", "A", the
        // fourth point is labelled "12 ⇡" again.
        val title = curItems[curIndex]
        val lap = timerMillis
        // The third argument is the on-time flag. With 35 seconds, workingTimeValue is 35000, so a
        // point at 35000 ms is on time and one at 35001 ms is not.
        adapter.addPoint(title, lap, lap <= workingTimeValue)
        curIndex++
        if (curIndex >= curItems.size) {
            curIndex = 0
        }
        // Scrolls to the newest row, which the adapter puts last.
        points.smoothScrollToPosition(adapter.itemCount - 1)
        playSound(R.raw.sound2)
    }

    private fun startTimer() {
        playSound(R.raw.sound2)
        headerRow.animate().alpha(1f).setDuration(200)
        points.animate().alpha(1f).setDuration(200)
        runTimer()
    }

    fun stop() {
        // Moves to the paused state. updateTimerState then shows share and reset, and hides start.
        this.isTimerRunning = false
        this.isTimerPaused = true
        timerSubscription?.unsubscribe()
        updateTimerState()
    }

    fun checkWorkingTime() {
        if (workingTime.text.toString() == "") {
            workingTime.setText("" + defaultWorkingTime)
        }
    }

    fun getText(): String {
        // Builds comma-separated text: a header with title, working time and start date, then one
        // row per point. Points that are not on time end with an X column.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var text = "Rhythm 401 Dive times\n"
        text += "Dive," + diveTitle.text
        text += "\nWorkingTime," + workingTime.text
        text += "\nDate," + curStartTime?.let { format.format(it) } + "\n"
        text += "\n"
        text += "\nIndex,Formation,Lap, Elapsed time, Out of time"
        for (point in adapter.pointsList) {
            text += "\n" + point.index + "," + point.title + "," + TimerUtils.formatMillis(point.lapTime) + "," + TimerUtils.formatMillis(point.elapsedTime) + "," +
                    if (point.isEnabled) "" else "X,"
        }
        return text
    }

    fun getFile(): File {
        var path = Prefs.getCurrentFilesPath(main()!!)
        // Written under the folder from Prefs; each call replaces the previous DiveTimes.txt with
        // the current points.
        val result = File(path, "DiveTimes.txt")
        result.writeText(getText())
        return result
    }



    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        // With nothing focused, a fresh unattached View stands in, so there is still a view whose
        // window token can be passed.
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    private fun openKeyboard(view: View) {
        val eventMap = HashMap<Int, String>()
        // Posts a KeyboardCountEvent with an empty map before the custom keyboard is shown for the
        // view.
        EventBus.getDefault().post(KeyboardCountEvent(eventMap))
        (main()!!).showCustomKeyboard(view)
    }

    private fun runTimer() {
        val startTime = Date()
        if (workingTime.text.toString() != "") {
            // Seconds are converted to milliseconds; a non-numeric entry leaves the value as it
            // was, and the toFloatOrNull check below skips the start.
            workingTime.text.toString().toFloatOrNull()?.let { workingTimeValue = it * 1000 }
        }
        isLimitReached = false
        curStartTime = Date(startTime.time)

        if (workingTime.text.toString().toFloatOrNull() != null) {
            var text = diveTitle.text
            // Numeric entries become two steps, one up and one down
            for (part in text.split("-")) {
                if (part.toIntOrNull() != null) {
                    curItems.add(part + " \u21E1")
                    curItems.add(part + " \u21E3")
                } else {
                    curItems.add(part)
                }
            }
            isTimerRunning = true
            // Each tick reads the clock, so ticks dropped under backpressure don't make the shown
            // time run behind wall time.
            val baseMillis = SystemClock.elapsedRealtime() - timerMillis
            // Ticks every 10 ms on a background scheduler. Each tick is handled on the main thread
            // because it updates the title and plays sounds.
            timerSubscription = Observable.interval(10, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timerMillis = (SystemClock.elapsedRealtime() - baseMillis).toInt()
                        main()!!.setTopTitle(TimerUtils.formatMillis(timerMillis, true))
                        if (!isLimitReached && timerMillis > workingTimeValue) {
                            isLimitReached = true
                            playSound(R.raw.sound1)
                        }
                    }
        }
        // If the working time didn't parse, isTimerRunning stays false and the UI remains in its
        // idle or paused state.
        updateTimerState()
    }

    private fun updateTimerState() {
        if (isTimerRunning) {
            main()!!.setTopTitle(TimerUtils.formatMillis(timerMillis, true))
            shareBtn.visibility = View.GONE
            resetButton.visibility = View.GONE
            startButton.visibility = View.GONE
            stopButton.visibility = View.VISIBLE
            pointButton.visibility = View.VISIBLE
            main()!!.hideShareBtn()
        } else {
            // Every non-running state stops the ticker, so callers don't need to unsubscribe
            // themselves.
            timerSubscription?.unsubscribe()
            if (isTimerPaused) {
                shareBtn.visibility = View.VISIBLE
                resetButton.visibility = View.VISIBLE
                startButton.visibility = View.GONE
            } else {
                main()!!.setTopTitle(this.resources.getString(R.string.timer_title))
                shareBtn.visibility = View.GONE
                resetButton.visibility = View.GONE
                startButton.visibility = View.VISIBLE
                main()!!.hideShareBtn()
            }
            stopButton.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the point button's space in the layout.
            pointButton.visibility = View.INVISIBLE
        }
    }

    private val mOnKeyboardActionListener = object : CustomKeyboardView.CustomOnKeyBoardActionListener {

        override fun onText(key: String) {
            val focusCurrent = main()!!.window.currentFocus
            // Exact class comparison: only a focused view whose class is exactly AppCompatEditText
            // receives keys, not subclasses.
            if (focusCurrent != null && focusCurrent.javaClass == AppCompatEditText::class.java) {
                val editText = focusCurrent as AppCompatEditText
                val editable = editText.text
                // Backspace removes the last dash-separated part together with its dash. "12-A-7"
                // becomes "12-A", and text with no dash is cleared.
                if (key == "\u232B") {
                    val prevIndex = editable.toString().lastIndexOf("-")
                    if (prevIndex == -1) {
                        editable?.clear()
                    } else {
                        editable?.delete(prevIndex, editable.length)
                    }
                } else if (key == "Done") {
                    main()!!.hideCustomKeyboard()
                } else {
                    val text: String = editText.text.toString()
                    // Keys are joined with "-": an empty field plus "12" gives "12", and then "A"
                    // gives "12-A". This is the separator runTimer splits on.
                    if (editable != null && editable.length == 0) {
                        editText.setText(text + key)
                    } else {
                        editText.setText(text + "-" + key)
                    }
                    // setText resets the selection, so the cursor is moved back to the end.
                    editText.setSelection(editText.text?.length ?: 0)
                }
            }
        }
    }

}
