/*
 * A FrameLayout base for app screens: it pushes child screens onto its own stack inside a shared
 * container and sends title, toolbar, back-button, keyboard and timer requests to the host
 * activity. A caller must assign mainContainer before pushing, or pushes do nothing. A push runs
 * the child's init, hides every view already in the container and shows the back button. Most
 * helpers reach the activity through activity(), which casts the view's context, so the fragment
 * must be inflated with an activity context.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.ScrollViewCallback

open class AppFragment : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var initialized = false
    var lastUpdateTime:Long = 0L
    /**
     * Shared by startTimeoutTimer and stopTimer; stopTimer clears every pending post on this
     * handler, not just one timer.
     */
    var viewHandler: Handler = Handler()
    var childAdded = false

    /**
     * The screens pushed by this fragment, newest last; closeLastFragment pops from the end.
     */
    var fragmentsStack = ArrayList<AppFragment>()

    open fun init() {}
    open fun resume() {}
    open fun addFragmentToStack(fragment: AppFragment) {
        if (mainContainer == null) { return }
        // Only one fragment of each class may be on the stack
        if (fragmentsStack.any { it::class.java == fragment::class.java }) {
            Log.d("", "skipping add fragment")
            return
        }
        // init runs before the view is attached; subclasses guard it with initialized, so repeat
        // calls do not inflate twice.
        fragment.init()
        fragmentsStack.add(fragment)
        fragment.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Earlier children are hidden rather than removed, so the new fragment is the only visible
        // one.
        for (index in 0 until mainContainer!!.childCount) {
            mainContainer!!.getChildAt(index).visibility = View.GONE
        }
        mainContainer!!.addView(fragment)
        showBack()
        childAdded = true
    }

    var mainContainer: FrameLayout? = null
    var parentFragment: AppFragment? = null

    open fun closeLastFragment() {
        if (fragmentsStack.isEmpty()) { return }
        // The top fragment's close hook runs first, then it is dropped from the stack.
        fragmentsStack.last().close()
        fragmentsStack.removeAt(fragmentsStack.lastIndex)
    }

    fun updateNeeded(): Boolean {
        return true
    }

    fun setLastUpdateTime() {
        // Stored in whole seconds, e.g. 1700000000500 ms becomes 1700000000.
        lastUpdateTime = System.currentTimeMillis() / 1000
    }

    val scrollCallback: ScrollViewCallback
        get() {
            // The cast throws ClassCastException if the host activity is not a MainActivity.
            val parent = this.activity() as MainActivity
            return parent.getScrollViewCallback()
        }

    fun setTitle(title: String) {
        val parent = this.activity() as MainActivity
        val titleObject = parent.title_2
        titleObject?.setText(title)
    }

    fun hideControls() {
        val parent = this.activity() as MainActivity
        parent.hideControls()
    }

    fun showControls() {
        val parent = this.activity() as MainActivity
        parent.showControls()
    }

    fun activity(): AppCompatActivity {
        return this.context as AppCompatActivity
    }

    open fun close() {}

    fun startTimeoutTimer(body: () -> Unit) {
        // Fires once after 30*1000 = 30000 ms unless stopTimer runs first.
        viewHandler.postDelayed({
            body.invoke()
        }, 30*1000)
    }

    fun stopTimer() {
        viewHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Does nothing when the host is not a MainActivity.
     */
    fun showBack(black: Boolean = false) {
        val parent = this.activity()
        if (parent is MainActivity) {
            parent.showBack(black)
        }
    }

    fun hideBack() {
        val parent = this.activity()
        if (parent is MainActivity) {
            parent.hideBack()
        }
        if (parent is MainActivity) {
            parent.hideToolbar()
        }
    }

    fun openSubscriptionFragment() {
        // main()!! throws if the host is not a MainActivity.
        val fragment = SubscriptionFragment(main()!!)
        fragment.parentFragment = this
        addFragmentToStack(fragment)
        val parent = this.activity()
        if (parent is MainActivity) {
            // The title is set even when addFragmentToStack skipped a duplicate
            // SubscriptionFragment.
            parent.setTopTitle(context.getString(R.string.subscribe_for_more))
        }
    }

    fun main() : MainActivity? {
        val current = activity()
        // Returns null instead of throwing, so callers can chain with ?.
        return if (current is MainActivity) current else null
    }

    fun hideAllKeyboards() {
        main()?.hideKeyboard()
        main()?.hideCustomKeyboard()
    }

}
