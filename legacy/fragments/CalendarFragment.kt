/*
 * Shows a list of calendar events, filled first from the local cache and then from the network.
 * init inflates the list layout, wires the adapter and click handling, and starts a 30-second
 * timer that shows the no-internet view. resume chooses between two paths: with cached events it
 * shows them at once and refreshes in the background. Without them it waits for the network, stops
 * the timer on success and saves the result. init must run before resume, or the null-safe view
 * calls do nothing. navigateToContent maps a path segment to an event and opens it.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.WebActivity
import com.renvavik.android.activities.log
import com.renvavik.android.models.Event
import com.renvavik.android.utils.Cache
import com.renvavik.android.utils.ListAdapter
import com.renvavik.android.utils.Network

class CalendarFragment : AppFragment {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var listAdapter: ListAdapter? = null
    var listView: ObservableListView? = null
    var progressBar: ProgressBar? = null
    var noInternet: TextView? = null

    override fun init() {

        // Prevents a second inflate when the fragment is pushed or initialized again.
        if (initialized) return
        initialized = true

        Log.d("Rhytm101", "CalendarFragment: onCreateView")

        FrameLayout.inflate(context, R.layout.fragment_list, this)
        listView = findViewById(R.id.listView) as ObservableListView

        listAdapter = ListAdapter(this.context, this.context.getString(R.string.info_sign_up))

        listView?.adapter = listAdapter
        listView?.setScrollViewCallbacks(scrollCallback)

        // Only the clicked position is used; onItemClick reads the event back from the adapter.
        listView?.setOnItemClickListener { adapter, view, i, l ->
            onItemClick(i)
        }

        progressBar = findViewById(R.id.progressBar) as ProgressBar
        noInternet = findViewById(R.id.noInternet) as TextView

        // If nothing calls stopTimer within 30 seconds, setError hides the spinner and shows the
        // no-internet text.
        startTimeoutTimer {
            setError()
        }
    }

    fun onItemClick(i: Int) {
        // The cast throws if the item is null or not an Event.
        val event = listAdapter?.getItem(i) as Event
        event.firebaseAnalytics(activity() as MainActivity)
        event.flurryAnalytics()

        val myIntent = Intent(context, WebActivity::class.java)
        myIntent.putExtra("type","events")
        myIntent.putExtra("url", event.url)
        myIntent.putExtra("title", event.name)
        // The colour is passed as a resource id, not a resolved colour value.
        myIntent.putExtra("color", R.color.colour3)
        context.startActivity(myIntent)
    }

    fun navigateToContent(pathArray: List<String>) {
        if (pathArray.count() > 0) {
            listAdapter?.events?.forEachIndexed { index, event ->
                val filteredString = event.name.replace("[^A-Za-z0-9]".toRegex(), "").toLowerCase()
                if (filteredString.startsWith(pathArray[0])) {
                    listView?.smoothScrollToPosition(index)
                    onItemClick(index)
                    // This non-local return leaves navigateToContent, so only the first matching
                    // event is opened.
                    return
                }
            }
        }
    }

    override fun resume() {
        val handler = Handler()
        val cache = Cache.get(context)
        val cachedEvents = cache.calendar
        val isCacheVisible = cachedEvents.count() > 0

        if (isCacheVisible) {
            // Fills from the cache only while the adapter is empty, so returning to the screen
            // does not reset a loaded list; a null adapter gives false.
            if (listAdapter?.events?.isEmpty() ?: false) {
                listAdapter?.updateEvents(ArrayList(cache.calendar.filter {
                    !it.isExpired
                }))

                progressBar?.visibility = View.GONE
                noInternet?.visibility = View.GONE

                // After 500 ms, animation is turned off so later updates appear without it.
                handler.postDelayed(Runnable { listAdapter?.enableAnimation = false }, 500)
            }
            // Cached data is already visible, so the timeout is cancelled before the network call.
            stopTimer()
            if (updateNeeded())
                Network.getEvents( { events ->
                    if (!activity().isFinishing) {
                        // The list is refreshed only when setCalendar returns true.
                        if (cache.setCalendar(context, ArrayList(events.filter { !it.isExpired }))) {
                            listAdapter?.updateEvents(ArrayList(cache.calendar))
                        }
                        setLastUpdateTime()
                    }
                }, { error ->
                    log(error)
                })
        } else {
            // With no cache, the spinner stays until the network answers or the timeout fires.
            Network.getEvents( { events ->
                if (!activity().isFinishing) {
                    listAdapter?.updateEvents(ArrayList(events.filter { !it.isExpired }))
                    progressBar?.visibility = View.GONE
                    noInternet?.visibility = View.GONE
                    stopTimer()
                    cache.setCalendar(ArrayList(events.filter { !it.isExpired }))
                    cache.save(context)

                    if (isCacheVisible) return@getEvents

                    Handler().postDelayed(Runnable { listAdapter?.enableAnimation = false }, 500)
                }
            }, { error ->
                log(error)
                // A failure shows the error at once instead of waiting for the timeout.
                setError()
            })
        }
    }

    fun setError() {
        if (!activity().isFinishing) {
            progressBar?.visibility = View.GONE
            noInternet?.visibility = View.VISIBLE
        }
    }

}
