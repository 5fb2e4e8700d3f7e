/*
 * Feeds a RecyclerView with recorded timer points. addPoint appends each new point both to
 * actualItems, which keeps every point added, and to pointsList, which backs the visible rows.
 * filter either removes rows whose title differs from the input or reinserts the missing points
 * from actualItems. clear empties the lists. Each change sends a matching notify call, so rows
 * animate one at a time. Row views pass touch-down and click events to the optional onTouchDown
 * and onClick callbacks.
 */
package com.renvavik.android.timer

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvavik.android.R

class PointsAdapter: RecyclerView.Adapter<PointsAdapter.PointViewHolder>() {

    /**
     * Rows currently shown. getItemCount and onBindViewHolder read positions from this list, so
     * every change to it needs a matching notify call.
     */
    var pointsList = arrayListOf<Point>()

    /**
     * Every point added since the last clear, in insertion order, including points that a filter
     * hides.
     */
    var actualItems = arrayListOf<Point>()

    var filteredItems = arrayListOf<Point>()

    var isFiltered = false

    var onClick: ((View) -> Unit)? = null

    var onTouchDown: ((View) -> Unit)? = null

    fun clear() {
        pointsList = arrayListOf()
        actualItems = arrayListOf()
        filteredItems = arrayListOf()
        isFiltered = false

        notifyDataSetChanged()
    }

    // Toggles between showing only points titled `input` and restoring all points in index order.
    fun filter(input: String) {
        // A second call restores the rows whatever input it gets. Each point missing from
        // pointsList is inserted at the position that keeps indexes ascending.
        if (isFiltered) {
            isFiltered = false
            for (item: Point in actualItems) {
                if (!pointsList.contains(item)) {
                    // Example: with indexes 3 and 5 shown, 1 goes to the front, 7 goes to the end,
                    // and 4 goes to position 1, before 5.
                    if (pointsList.isEmpty() || item.index < pointsList[0].index) {
                        pointsList.add(0, item)
                        notifyItemInserted(0)
                        continue
                    }

                    if (item.index > pointsList.last().index) {
                        pointsList.add(item)
                        notifyItemInserted(pointsList.size - 1)
                        continue
                    }

                    // The item lies between the first and last shown indexes, so this loop always
                    // finds a larger index to insert before.
                    var index = 0
                    for (point in pointsList) {
                        if (point.index > item.index) {
                            pointsList.add(index, item)
                            notifyItemInserted(index)
                            break
                        }
                        ++index
                    }
                }
            }
        } else {
            isFiltered = true
            val iterator = pointsList.iterator()
            while(iterator.hasNext()) {
                val point = iterator.next()
                // The position is read before removal, so notifyItemRemoved gets the row's current
                // slot after earlier removals have shifted it.
                val idx = pointsList.indexOf(point)
                if (point.title != input) {
                    iterator.remove()
                    notifyItemRemoved(idx)
                }
            }
        }
    }

    fun addPoint(pointTitle: String, timerMillis: Int, isEnabled: Boolean) {
        val point: Point
        // An empty title is stored as a question mark.
        val title = pointTitle.ifEmpty { "?" }
        if (actualItems.size == 0) {
            // For the first point, the lap and the elapsed time are both the current timer value.
            point = Point(1, title, timerMillis, timerMillis, isEnabled)
        } else {
            // Derived from the last point added, shown or hidden by a filter, so indexes stay unique
            // and the lap is measured from that point.
            val lastPoint = actualItems[actualItems.size - 1]
            point = Point(
                lastPoint.index + 1,
                title,
                timerMillis - lastPoint.elapsedTime,
                timerMillis,
                isEnabled
            )
        }

        // The point is appended even while a filter is active, so a point with a different title
        // stays visible until the filter is turned off.
        pointsList.add(point)
        actualItems.add(point)
        notifyItemInserted(pointsList.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_timer_point, parent, false)
        view.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                onTouchDown?.let { it(view) }
            }

            // Returning false leaves the touch unconsumed, so the click listener below still
            // receives it.
            false
        }
        view.setOnClickListener{ v ->
            onClick?.let { it(v) }
        }
        return PointViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pointsList.size
    }

    override fun onBindViewHolder(holder: PointViewHolder, position: Int) {
        val point = pointsList[position]

        holder.index.text = point.index.toString()
        holder.title.text = point.title
        holder.lap.text = TimerUtils.formatMillis(point.lapTime)
        holder.elapse.text = TimerUtils.formatMillis(point.elapsedTime)
        // Both branches set a colour because a recycled row would otherwise keep its previous
        // background.
        if (point.isEnabled) {
            holder.rootView.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            holder.rootView.setBackgroundColor(Color.parseColor("#AAAAAA"))
        }
    }

    inner class PointViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var index: TextView = view.findViewById(R.id.index)
        var title: TextView = view.findViewById(R.id.title)
        var lap: TextView = view.findViewById(R.id.lap)
        var elapse: TextView = view.findViewById(R.id.elapse)
        var rootView: View = view.findViewById(R.id.root_view)
    }
}
