/*
 * Builds an on-screen keypad of lettered and numbered keys plus a delete and Done row, and passes
 * each tapped key's label as a string to the listener set with setListener. The constructor runs
 * init once, which inflates the layout, registers with the default EventBus and adds five key
 * lines above the bottom row. Each lettered or numbered key is kept in viewMap with its count
 * badge, so a KeyboardCountEvent can restyle keys and show per-key counts. Bus registration
 * follows attach and detach from the window.
 */
package com.renvavik.android.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renvavik.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomKeyboardView : RelativeLayout {

    /**
     * Receives the visible label of the tapped key, for example "A", "12", "⌫" or "Done".
     */
    interface CustomOnKeyBoardActionListener {
        fun onText(text: String)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Maps a key label to its Button and the small count TextView in its corner; only keys made by
     * addButtonWithText are entered, so the delete and Done keys never show counts.
     */
    private val viewMap = HashMap<String, Pair<Button, TextView>>()
    /**
     * Set by init and checked by onAttachedToWindow, so registration is only renewed after setup
     * has run once.
     */
    var initialized = false

    lateinit var verticalContainer: LinearLayout

    private var onKeyboardActionListener: CustomOnKeyBoardActionListener? = null

    fun setListener(listener: CustomOnKeyBoardActionListener) {
        onKeyboardActionListener = listener
    }

    /**
     * Delivered on the main thread; every key in viewMap is updated, and labels in event.counts
     * with no matching key are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: KeyboardCountEvent) {
        for (key in viewMap.keys) {
            val count = event.counts[key]
            // A missing or zero count resets the key to the plain background with an empty badge,
            // so keys left out of the event are cleared; counts of only A=3 highlight A with "3"
            // and clear every other key.
            if (count == null || count == 0) {
                viewMap[key]?.first?.setBackgroundResource(R.drawable.key_background)
                viewMap[key]?.second?.text = ""
            } else {
                viewMap[key]?.first?.setBackgroundResource(R.drawable.key_jumps_background)
                viewMap[key]?.second?.text = count.toString()
            }
        }
    }

    protected fun finalize() {
        EventBus.getDefault().unregister(this)
    }

    // So the bus lets go of the view when it leaves the window, and listens again if it comes back.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check avoids registering twice when init already registered before the
        // first attach.
        if (initialized && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Runs from the constructor body, after property initializers and the init block, so viewMap
     * and btnClickListener already exist when the keys are built.
     */
    fun init() {
        if (!initialized) {
            EventBus.getDefault().register(this)
            initialized = true
            inflate(context, R.layout.view_keyboard, this)

            verticalContainer = LinearLayout(context)
            verticalContainer.orientation = LinearLayout.VERTICAL
            verticalContainer.layoutParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            verticalContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            verticalContainer.dividerDrawable = resources.getDrawable(R.drawable.keyboard_divider)

            // The inflated view_keyboard layout must contain a RelativeLayout with this id to hold
            // the key column.
            findViewById<RelativeLayout>(R.id.main_container).addView(verticalContainer)

            val bottomLayout = LinearLayout(context)
            bottomLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            bottomLayout.orientation = LinearLayout.HORIZONTAL
            bottomLayout.setBackgroundColor(Color.parseColor("#F9F9F9"))

            // Weights in this row total 8: delete takes 1.5/8 of the width, the empty spacer 4.5/8
            // and Done 2/8, which pushes Done to the right edge.
            addTextButton(bottomLayout, "⌫", 1.5f)

            val noTextButton = View(context)
            noTextButton.layoutParams = LinearLayout.LayoutParams(0, 0)
            (noTextButton.layoutParams as LinearLayout.LayoutParams).weight = 4.5f
            bottomLayout.addView(noTextButton)

            addTextButton(bottomLayout, "Done", 2f)

            // Lines are added top to bottom: A to H, J to Q, then digits 1 to 8, 9 to 15 and 16 to
            // 22; letter lines turn each code into a character, digit lines use the number itself
            // as text.
            addLine(8, 'A'.toInt(), true)
            addLine(8, 'J'.toInt(), true)
            addLine(8, 1, false)
            addLine(7, 9, false)
            addLine(7, 16, false)

            // The delete and Done row goes below the key lines.
            verticalContainer.addView(bottomLayout)
        }
    }

    /**
     * Builds a plain TextView key with the given width weight and the shared click listener;
     * unlike addButtonWithText it adds no count badge and no viewMap entry.
     */
    private fun addTextButton(container: LinearLayout, text: String, weight: Float) {
        val textButton = TextView(context)
        textButton.typeface = ResourcesCompat.getFont(context, R.font.font_regular)
        val textButtonLayoutParams = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.custom_key_height))
        textButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL
        textButton.layoutParams =  textButtonLayoutParams
        textButton.setPadding(resources.getDimensionPixelOffset(R.dimen.text_key_padding), 0, resources.getDimensionPixelOffset(R.dimen.text_key_padding), 0)
        textButton.gravity = Gravity.CENTER
        textButton.stateListAnimator = null
        textButton.elevation = 0F
        (textButton.layoutParams as LinearLayout.LayoutParams).weight = weight
        textButton.setTextColor(resources.getColor(R.color.tabColorBlue401))
        textButton.isAllCaps = false
        textButton.text = text
        textButton.setTextColor(Config.labelColour)
        textButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.custom_key_text_size)
        )
        textButton.setOnClickListener(btnClickListener)
        container.addView(textButton)
    }

    /**
     * Assigned in the init block, which runs before init(), so every key built there gets a
     * non-null listener.
     */
    var btnClickListener: OnClickListener

    init {
        btnClickListener = OnClickListener { v ->
            if (onKeyboardActionListener != null) {
                if (v is Button) {
                    onKeyboardActionListener?.onText((v.text.toString()))
                } else {
                    onKeyboardActionListener?.onText((v as TextView).text.toString())
                }
            }
        }
    }

    /**
     * Wraps a Button and a corner count TextView in a RelativeLayout cell of the given weight and
     * records both under the button's text in viewMap, so labels must be unique or a later key
     * replaces the earlier entry.
     */
    private fun addButtonWithText(container: LinearLayout, text: String, weight: Float) {
        val buttonContainerLayoutParams = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.custom_key_height))

        buttonContainerLayoutParams.weight = weight
        val buttonContainer = RelativeLayout(context)

        buttonContainer.layoutParams = buttonContainerLayoutParams

        val button = Button(context)
        button.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        button.stateListAnimator = null
        button.elevation = 0F
        (button.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
        button.setBackgroundResource(R.drawable.key_background)
        button.setTextColor(resources.getColor(R.color.tabColorBlue401))
        button.isAllCaps = false
        button.text = text
        button.setTextColor(Config.labelColour)
        button.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.custom_key_text_size)
        )
        button.setOnClickListener(btnClickListener)
        buttonContainer.addView(button)

        // The badge's 4dp right and 2dp top margins are converted to pixels; at a density of 2.0
        // they become 8px and 4px.
        val marginToRight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            context.resources.displayMetrics
        ).toInt()

        val marginTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics
        ).toInt()

        val buttonCount = TextView(context)
        buttonCount.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        (buttonCount.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        (buttonCount.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        (buttonCount.layoutParams as RelativeLayout.LayoutParams).rightMargin = marginToRight
        (buttonCount.layoutParams as RelativeLayout.LayoutParams).topMargin = marginTop
        buttonCount.setTextColor(resources.getColor(R.color.accentColour))
        buttonCount.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.custom_key_count_text_size)
        )

        buttonContainer.addView(buttonCount)

        viewMap[text] = Pair(button, buttonCount)

        container.addView(buttonContainer)
    }

    private fun addLine(count: Int, startIndex: Int, isChar: Boolean) {
        val lineLayout = LinearLayout(context)
        lineLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lineLayout.orientation = LinearLayout.HORIZONTAL
        lineLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        lineLayout.dividerDrawable = resources.getDrawable(R.drawable.keyboard_divider)
        lineLayout.setPadding(resources.getDimensionPixelOffset(R.dimen.keyboard_padding), 0, resources.getDimensionPixelOffset(R.dimen.keyboard_padding), 0)

        // Each key gets weight 1, so a line of 8 splits the padded width into eighths and a line
        // of 7 into sevenths.
        for (i in 0 until count) {
            if (isChar) {
                addButtonWithText(lineLayout, (startIndex + i).toChar().toString(), 1f)
            } else {
                addButtonWithText(lineLayout, (startIndex + i).toString(), 1f)
            }
        }
        verticalContainer.addView(lineLayout)
    }
}
