/*
 * A RecyclerView adapter that shows rows of five formation cells and edits them through one shared
 * EditText, which is moved in place of whichever cell is tapped. A tap calls replaceTextView,
 * which hides the cell and appends the editor to the cell's parent. The editor's text watcher
 * parses each change with Formation.fromString into jumpsList. It finds the row from the cell's
 * tag and the column from the cell's id, then posts per-value formation counts on the EventBus.
 * currentTextViewIndex records the edited row, so onBindViewHolder can re-attach or release the
 * editor when rows are rebound. Call init before any editing; setJumpsCount, generateByMask or
 * shuffle fill the rows.
 */
package com.renvavik.android.models

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.utils.KeyboardCountEvent

import org.greenrobot.eventbus.EventBus

class JumpsAdapter(var activity: Activity, var rowColor: Int) : RecyclerView.Adapter<JumpsAdapter.JumpViewHolder>() {

    /**
     * One editor is shared by every cell and moved between parents rather than created per cell.
     */
    var editText: EditText = EditText(activity)
    /**
     * This is the cell currently covered by the editor, and its tag holds its row position.
     */
    var tempTextView: TextView? = null
/**
 * When true, every stored edit also invokes the callback passed to init.
 */
var needCallback = false
    var jumpsList = ArrayList<Jump>()
    var generator = Generator()
    /**
     * Row position of the cell being edited, or -1 when no row is being edited; onBindViewHolder
     * compares it with the bound position.
     */
    var currentTextViewIndex = -1
    /**
     * The text watcher ignores changes while this is false; replaceTextView clears it before
     * copying a cell's text into the editor, so loading a cell is not written back as an edit.
     */
    var needListener = false


    /**
     * Shows the covered cell again and marks no row as edited, but leaves the editor attached
     * where it is.
     */
    fun done() {
        tempTextView?.visibility = View.VISIBLE
        currentTextViewIndex = -1
    }

    /**
     * The last non-null mask given to generateByMask, kept so a later call with null regenerates
     * from the same mask.
     */
    private var currentMask: ArrayList<Jump>? = null

    inner class JumpViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var index: TextView = view.findViewById(R.id.numberText)
        var jump1: TextView = view.findViewById(R.id.jump1)
        var jump2: TextView = view.findViewById(R.id.jump2)
        var jump3: TextView = view.findViewById(R.id.jump3)
        var jump4: TextView = view.findViewById(R.id.jump4)
        var jump5: TextView = view.findViewById(R.id.jump5)
    }
private var callback : (()->Unit)?= null
    /**
     * Styles the shared editor and installs its text watcher; a second call would add another
     * watcher, because addTextChangedListener adds rather than replaces.
     */
    fun init(callback: () -> Unit) {
        this.callback = callback
        currentTextViewIndex = -1
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        editText.gravity = Gravity.CENTER
        // Only the top padding changes, to 2dp converted to pixels by dp2px.
        editText.setPadding(editText.paddingLeft, dp2px(2f).toInt(), editText.paddingRight, editText.paddingBottom)
        editText.layoutParams = params
        editText.setOnClickListener {
            openKeyboard(editText)
        }
        (activity as MainActivity).disableSoftInputFromAppearing(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
if(!needListener) return
                if (tempTextView == null) return
                tempTextView?.text = s.toString()
                // The column comes from the id of the covered cell, so jump3 gives 2; any other id
                // falls back to column 0.
                val index = when (tempTextView?.id) {
                    R.id.jump1 -> {
                        0
                    }
                    R.id.jump2 -> {
                        1
                    }
                    R.id.jump3 -> {
                        2
                    }
                    R.id.jump4 -> {
                        3
                    }
                    R.id.jump5 -> {
                        4
                    }
                    else -> {
                        0
                    }
                }
                // The row comes from the cell's tag, which onBindViewHolder sets to the adapter
                // position; the parsed formation overwrites that slot.
                jumpsList[tempTextView?.tag as Int][index] = Formation.fromString(s.toString())
                handleKeyboardCountsUpdate()
                if (needCallback) this@JumpsAdapter.callback?.invoke()

            }

            override fun afterTextChanged(s: Editable) {}

        })

    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new detached View supplies the window token.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    private fun dp2px(dip: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, activity.resources.displayMetrics)
    }

    /**
     * Moves the editor onto the cell with viewId inside the given row view and focuses it, without
     * opening the keyboard.
     */
    fun moveEditTextNext(view: ViewGroup, viewId: Int) {
        val v = view.findViewById<View>(viewId)
        replaceTextView(v)
        editText.requestFocus()
    }

    /**
     * Click listener shared by all five cells: moves the editor onto the tapped cell and opens the
     * custom keyboard.
     */
    var onJumpClick = View.OnClickListener {
        Log.v("Click!!", "${it?.tag} ${it?.id}")
        if (it != null) replaceTextView(it)
        editText.requestFocus()
        openKeyboard(editText)
    }

    fun clear() {
        jumpsList.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeps every row but sets each slot to null, so the row count stays the same.
     */
    fun reset() {
        jumpsList.forEach { j ->
            for (i in 0 until j.size) {
                j[i] = null
            }
        }
        notifyDataSetChanged()
    }

    fun shuffle() {
        generator?.let {
            // The whole list is replaced with the generator's reshuffled rows.
            jumpsList = generator.shuffle()
            notifyDataSetChanged()
        }
    }

    /**
     * A null maskList reuses currentMask; if no mask was ever given, the list is left untouched.
     * The number of generated rows equals the mask's size.
     */
    fun generateByMask(maskList: ArrayList<Jump>?, league: Int, columnStyles: ArrayList<ColumnStyle>) {
        if (maskList != null) currentMask = maskList
        if (currentMask == null) return
        clear()
        generator.init(league, columnStyles)
        jumpsList = generator.generate(currentMask!!, currentMask!!.size)
        notifyDataSetChanged()
    }

    /**
     * Replaces the list with count rows of five null slots each; for example, count 3 gives three
     * empty rows, and count 0 leaves the list empty.
     */
    fun setJumpsCount(count: Int) {
        clear()
        (1..count).forEach { _ ->
            val formations = Jump()
            (0 until 5).forEach { _ ->
                formations.add(null)
            }
            jumpsList.add(formations)
        }
        notifyItemInserted(jumpsList.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JumpViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_jump_test, parent, false)
        val result = JumpViewHolder(view)
        // The row-number cell is painted with rowColor once per created holder.
        result.index.background = ColorDrawable(rowColor)
        result.jump1.setOnClickListener(onJumpClick)
        result.jump2.setOnClickListener(onJumpClick)
        result.jump3.setOnClickListener(onJumpClick)
        result.jump4.setOnClickListener(onJumpClick)
        result.jump5.setOnClickListener(onJumpClick)
        return result
    }

    /**
     * Detaches the editor from its previous parent and reveals the cell it covered, then covers v;
     * v must be a TextView whose tag is an Int position.
     */
    fun replaceTextView(v: View) {
        if (editText.parent != null) {
            (editText.parent as ViewGroup).removeView(editText)
            tempTextView?.visibility = View.VISIBLE
        }
        tempTextView = v as TextView
        needListener = false
        currentTextViewIndex = tempTextView?.tag as Int
        tempTextView?.visibility = View.INVISIBLE

// Replace TextView with EditText
        editText.setText((v as TextView).text)
        val parent = v.parent as ViewGroup
        editText.visibility = View.VISIBLE
        editText.setSelection(editText.text.length)
        // The editor is appended to the end of the cell's parent, not inserted at the cell's
        // index.
        parent.addView(editText)
    }

    override fun getItemCount() = jumpsList.size
    override fun onBindViewHolder(holder: JumpViewHolder, position: Int) {
        val jump = jumpsList[position]
        // Row labels are numbered from 1.
        holder.index.text = (position + 1).toString()

        // Each cell's tag stores its position, which the watcher and replaceTextView read as the
        // row index.
        holder.jump1.tag = position
        holder.jump2.tag = position
        holder.jump3.tag = position
        holder.jump4.tag = position
        holder.jump5.tag = position
        holder.jump1.text = jump[0]?.value
        holder.jump2.text = jump[1]?.value
        holder.jump3.text = jump[2]?.value
        holder.jump4.text = jump[3]?.value
        holder.jump5.text = jump[4]?.value
        // Re-attach the editor to the cell being edited, or restore the cell it left
        if (currentTextViewIndex == position) {
            // A rebound row may use a different holder, so the editor is moved onto this holder's
            // cell with the same id as the covered one.
            when (tempTextView?.id) {
                R.id.jump1 -> {
                    replaceTextView(holder.jump1)
                }

                R.id.jump2 -> {
                    replaceTextView(holder.jump2)
                }

                R.id.jump3 -> {
                    replaceTextView(holder.jump3)
                }

                R.id.jump4 -> {
                    replaceTextView(holder.jump4)
                }

                R.id.jump5 -> {
                    replaceTextView(holder.jump5)
                }

                else -> {}
            }
            editText.requestFocus()
        } else if (tempTextView != null && tempTextView?.tag == position) {
            // This holder's cell was the covered one, but the row is no longer marked as edited,
            // as after done(): hide the editor and show the cell.
            editText.visibility = View.INVISIBLE
            when (tempTextView?.id) {
                R.id.jump1 -> {
                    holder.jump1.visibility = View.VISIBLE
                }

                R.id.jump2 -> {
                    holder.jump2.visibility = View.VISIBLE
                }

                R.id.jump3 -> {
                    holder.jump3.visibility = View.VISIBLE
                }

                R.id.jump4 -> {
                    holder.jump4.visibility = View.VISIBLE
                }

                R.id.jump5 -> {
                    holder.jump5.visibility = View.VISIBLE
                }

                else -> {}
            }
        }


    }

    fun handleKeyboardCountsUpdate() {
        // Counts each non-null formation across all rows, grouped by formation equality and keyed
        // by its value; for example, rows [A, B, null] and [A, null, null] give A→2 and B→1.
        val allButtonsCounts: Map<String, Int> = jumpsList
            .map { jump: Jump ->
                jump.filterNotNull()
            }.flatten()
            .groupBy { formation -> formation }
            .map { (keyboardButton, occurrences) ->
                keyboardButton.value to occurrences.size
            }.toMap()
        EventBus.getDefault().post(KeyboardCountEvent(allButtonsCounts))

    }

    fun openKeyboard(v: View) {
        // Counts are refreshed before the custom keyboard appears.
        handleKeyboardCountsUpdate()
        (activity as MainActivity).showCustomKeyboard(v)
    }

    override fun onViewAttachedToWindow(holder: JumpViewHolder) {
        // A visible editor requests focus again whenever a row is attached, so scrolling and
        // recycling do not leave it unfocused.
        if (editText.visibility == View.VISIBLE) {
            editText.requestFocus()
        }
        super.onViewAttachedToWindow(holder)
    }


}
