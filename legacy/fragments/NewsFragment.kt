/*
 * Shows a list of news articles inside a custom view, filling it from a local cache when one
 * exists and from the network otherwise. init must run first: it inflates the layout, wires the
 * adapter and click handling, and starts a timeout that shows the no-internet message. resume then
 * shows cached news at once and, when an update is due, refreshes the list only if the cache
 * reports a change. Without a cache, resume fetches the news, shows it and saves it, or shows the
 * error on failure. Tapping an item, directly or through navigateToContent, logs analytics and
 * opens the article in WebActivity.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.WebActivity
import com.renvavik.android.activities.log
import com.renvavik.android.models.Article
import com.renvavik.android.utils.Cache
import com.renvavik.android.utils.ListAdapter
import com.renvavik.android.utils.Network

class NewsFragment : AppFragment {

	constructor(context: Context) : super(context)
	constructor (context: Context, attrs: AttributeSet) : super(context, attrs)

	var listView: ObservableListView? = null
	var progressBar: ProgressBar? = null
	var noInternet: TextView? = null
	var listAdapter: ListAdapter? = null

	override fun init() {
		// The initialized flag makes repeat calls no-ops, so the layout is inflated and listeners
		// are attached only once.
		if (initialized) {
			return
		}
		initialized = true
		Log.d("Rhytm101", "NewsFragment: onCreateView")
		inflate(context, R.layout.fragment_list, this)
		listView = findViewById(R.id.listView)
		listAdapter = ListAdapter(context, context.getString(R.string.read_more))
		listView?.adapter = listAdapter
		listView?.setScrollViewCallbacks(getScrollCallback())
		listView?.setOnItemClickListener { _, _, i, _ -> onItemClick(i) }
		progressBar = findViewById(R.id.progressBar)
		noInternet = findViewById(R.id.noInternet)
		// Unless resume calls stopTimer first, after loading from the cache or a successful fetch,
		// the timeout hides the progress bar and shows the no-internet message.
		startTimeoutTimer {
			setError()
		}
	}

	/**
	 * i is the adapter position; the article's content, title and a color resource id are passed
	 * as extras.
	 */
	fun onItemClick(i: Int) {
		val artical = listAdapter?.getItem(i) as Article
		artical.firebaseAnalytics((activity() as MainActivity))
		artical.flurryAnalytics()
		val intent = Intent(context, WebActivity::class.java)
		intent.putExtra("type", "news")
		intent.putExtra("content", artical.content)
		intent.putExtra("title", artical.title)
		intent.putExtra("color", R.color.colour2)
		context.startActivity(intent)
	}

	/**
	 * Titles are stripped to ASCII letters and digits and lowercased before the prefix test, so
	 * "Big News!" becomes "bignews" and matches a first segment "big"; only the first match opens,
	 * and an empty path or no match does nothing.
	 */
	fun navigateToContent(pathArray: List<String>) {
		if (pathArray.isNotEmpty()) {
			listAdapter?.articles?.forEachIndexed { index, artical ->
				if (artical.title.replace("[^A-Za-z0-9]".toRegex(), "")
						.toLowerCase().startsWith(pathArray[0])
				) {
					listView?.smoothScrollToPosition(index)
					onItemClick(index)
					return
				}
			}
		}
	}

	override fun resume() {
		val cash = Cache.get(context)
		val hasCash = cash.news.isNotEmpty()
		if (hasCash) {
			listAdapter?.let {
				it.articles?.let { news ->
					if (news.isEmpty()) {
						it.updateArticles(cash.news)
						progressBar?.visibility = View.GONE
						noInternet?.visibility = View.GONE
						// List animation is switched off half a second after the first fill.
						Handler().postDelayed({
							listAdapter?.enableAnimation = false
						}, 500)
					}
				}
			}
			stopTimer()
			if (updateNeeded()) {
				Network.getNews(
						{
							// Skips all view and cache work if the activity is closing by the time
							// the response arrives.
							if (!activity().isFinishing) {
								// The list is refreshed only when setNews returns true.
								if (cash.setNews(context, ArrayList<Article>(it))) {
									listAdapter?.updateArticles(cash.news)
								}
								setLastUpdateTime()
							}
						},
						{
							log(it)
						}
				)
			}
		} else {
			Network.getNews(
					{
						if (!activity().isFinishing) {
							listAdapter?.updateArticles(it)
							progressBar?.visibility = View.GONE
							noInternet?.visibility = View.GONE
							stopTimer()
							cash.news = it
							cash.save(context)
							if (!hasCash) {
								Handler().postDelayed({
									listAdapter?.enableAnimation = false
								}, 500)
							}
						}
					},
					{
						log(it)
						setError()
					}
			)
		}
	}

	fun setError() {
		if (!activity().isFinishing) {
			progressBar?.visibility = View.GONE
			noInternet?.visibility = View.VISIBLE
		}
	}
}
