/*
 * Holds the app's cached sections, news, calendar events and adverts as one object, stored with
 * Gson as a single Prefs string. get loads it lazily once per process and then returns the same
 * shared instance, so the setters change that instance. Each setter compares the old and new lists
 * and, only on a change, replaces the field and rewrites the whole JSON. It returns whether
 * anything changed.
 */
package com.renvavik.android.utils

import android.content.Context
import com.google.gson.Gson
import com.renvavik.android.models.Article
import com.renvavik.android.models.Event
import com.renvavik.android.models.Section

data class Cache(var sections: ArrayList<Section> = ArrayList<Section>(),
                 var news: ArrayList<Article> = ArrayList<Article>(),
                 var calendar: ArrayList<Event> = ArrayList<Event>(),
                 var adverts: ArrayList<Advert> = ArrayList<Advert>()
){

    companion object {
        private var cache: Cache? = null
        private val gson = Gson()

        /**
         * An absent or empty stored string yields a new Cache whose four lists are empty.
         */
        fun get(context: Context): Cache {
            if (cache == null) {
                val cacheString = Prefs(context).cacheJson

                cache = if (cacheString != null && cacheString.isNotEmpty()) {
                    Cache.fromJson(cacheString)
                } else {
                    Cache()
                }
            }

            return cache!!
        }

        private fun fromJson(json: String): Cache {
            return gson.fromJson(json, Cache::class.java)
        }
    }

    /**
     * Serializes all four lists every time, even when only one of them has changed.
     */
    fun save(context: Context) {
        val cacheString = Gson().toJson(this)
        Prefs(context).cacheJson = cacheString
    }

    fun setAdverts(context: Context, newAdverts: ArrayList<Advert>): Boolean {
        var changed = true
        // A change is found by comparing the JSON text of both lists, so a different order or any
        // differing serialized field counts as changed.
        adverts?.also { changed = gson.toJson(it) != gson.toJson(newAdverts) }
        if (changed) {
            adverts = newAdverts

            save(context)
        }

        return changed
    }

    fun setSections(context: Context, newSections: ArrayList<Section>): Boolean {
        var changed = true
        sections?.also { changed = gson.toJson(it) != gson.toJson(newSections) }
        if (changed) {
            sections = newSections

            save(context)
        }

        return changed
    }

    fun setCalendar(context: Context, newCalendar: ArrayList<Event>): Boolean {
        var changed = true

        // When the sizes differ the flag stays true without any serializing; for example, 3 old
        // events and 4 new ones count as changed straight away.
        calendar?.also { oldEvents -> if (oldEvents.size == newCalendar.size) {
            changed = gson.toJson(calendar) != gson.toJson(newCalendar) } }

        if (changed) {
            calendar = newCalendar

            save(context)
        }

        return changed
    }

    fun setNews(context: Context, newNews: ArrayList<Article>): Boolean {
        var changed = true

        // Uses the same size check as setCalendar before the JSON comparison.
        news?.also { oldNews ->
            if (oldNews.size == newNews.size) {
                changed = gson.toJson(news) != gson.toJson(newNews) } }

        if (changed) {
            news = newNews

            save(context)
        }

        return changed
    }
}
