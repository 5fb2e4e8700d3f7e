/*
 * Backs a list view with either articles or events, never both: a non-empty article list wins,
 * otherwise events are shown. getCount and getItem follow the same priority, so indices stay in
 * step. Rows reuse a ViewHolder kept in the view tag, new rows fade and slide in, and the first
 * row is padded below the toolbar.
 */
package com.renvavik.android.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.renvavik.android.R
import com.renvavik.android.activities.toolbarHeight
import com.renvavik.android.models.Article
import com.renvavik.android.models.Event

/**
 * The update methods replace whole lists and refresh the view; passing an empty article list makes
 * any stored events visible.
 */
class ListAdapter(val context: Context, val action: String, var articles: ArrayList<Article> = ArrayList(), var events: ArrayList<Event> = ArrayList()) : BaseAdapter() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read only when a row is first inflated, so recycled rows never replay the animation.
     */
    var enableAnimation = true

    fun updateArticles(articles: ArrayList<Article>) {
        this.articles = articles
        notifyDataSetChanged()
    }

    fun updateEvents(events: ArrayList<Event>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getItem(index: Int): Any? {
        // While any article is stored, events cannot be reached here, matching getCount.
        if (articles.size > 0) {
            return articles[index]
        } else if (events.size > 0) {
            return events[index]
        } else {
            return null
        }
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    override fun getCount(): Int {
        if (articles.size > 0) {
            return articles.size
        } else if (events.size > 0) {
            return events.size
        } else {
            return 0
        }
    }

    /**
     * A null v means a new row is inflated, its ViewHolder is cached in the tag and it may be
     * animated; otherwise the tag is cast back, so any view passed in must come from this method.
     */
    override fun getView(index: Int, v: View?, container: ViewGroup?): View? {
        var view = v
        val holder: ViewHolder
        if (view == null) {
            view = inflater.inflate(R.layout.item_list, container, false)
            holder = ViewHolder(view)
            view.tag = holder

            if (enableAnimation) {
                animateView(view, index)
            }
        } else {
            holder = view.tag as ViewHolder
        }
        val item = getItem(index)
        if (item is Article) {
            holder.title.setTextColor(Config.labelColour)
            holder.date.setTextColor(Config.labelColour)
            holder.description.setTextColor(Config.subtitleColour)
            holder.title.text = item.title
            holder.date.text = item.date
            holder.description.text = item.shortDescription
        } else if (item is Event) {
            holder.title.setTextColor(Config.labelColour)
            holder.date.setTextColor(Config.labelColour)
            holder.description.setTextColor(Config.subtitleColour)
            holder.title.text = item.name
            holder.date.text = item.date
            holder.description.text = item.location
        }
        holder.action.text = action
        // Only the first row is pushed down below the toolbar
        val paddingTopPx = if(index == 0) { context.toolbarHeight() } else { 0 }
        // Padding is set on every call, zero included, so a recycled view that was once row 0
        // loses its toolbar offset.
        view?.setPadding(0, paddingTopPx, 0, 0)
        return view
    }

    private  fun prepareForAnimation(view: View) {
        view.alpha = 0f
        view.translationY = 300f
    }

    fun animateView(view: View, index: Int) {
        prepareForAnimation(view)
        // Row 0 is treated as row 1 so it still gets a nonzero duration: index 0 gives 300 ms and
        // index 3 gives 900 ms before anim() is applied.
        val pos = if(index == 0) 1 else index
        view.animate()
            ?.alpha(1f)
            ?.translationY(0f)
            ?.setDuration((pos * 300L).anim())
            ?.start()
    }
}
