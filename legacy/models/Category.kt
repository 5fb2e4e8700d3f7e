/*
 * Turns a category's loosely typed videos payload, which is either a list or a string-keyed map
 * from Gson, into a list of MediaObject. Each entry is written back to JSON, parsed by
 * MediaObject.fromJson, stamped with this category's name and section data, and filtered by
 * isSupportType. Set sectionRequirements and sectionName before calling initVideoList, and read
 * the result through videosList, which is empty until then.
 */
package com.renvavik.android.models

import android.util.Log
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.renvavik.android.utils.BillingHelper

data class Category(var name: String, var videos: Any, var isExpanded: Boolean = false) {
    var _videoList: ArrayList<MediaObject>? = null

    var sectionRequirements: List<BillingHelper.Requirement>? = null
    var sectionName = ""

    fun initVideoList() {
        val videos = this.videos
        val result = ArrayList<MediaObject>()
        // A list payload is parsed item by item, so one bad entry is skipped while later entries
        // still load.
        if (videos is ArrayList<*>) {
            var parsed = ArrayList<MediaObject>()
            for (r in videos) {
                var json = Gson().toJson(r)
                try {
                    parsed.add(MediaObject.fromJson(json))
                } catch (e: Exception) {
                    Log.d("", "")
                }
            }
            result.addAll(parsed)
        } else {
            // In a map payload, the first failing entry ends parsing, and a payload of any other
            // type fails the cast at once and yields an empty list.
            try {
                (videos as LinkedTreeMap<String, *>).forEach {
                    var json = Gson().toJson(it.value)
                    result.add(MediaObject.fromJson(json))
                }
            } catch (e: Exception) {
                // keep whatever was parsed before the failure
            }
        }

        // The section data is copied as it stands at this call, so later changes to the category
        // do not reach these objects.
        result.forEach {
            it?.sectionRequirements = sectionRequirements
            it?.categoryName = name
            it?.sectionName = sectionName
        }

        // Objects whose isSupportType is false are dropped.
        _videoList = ArrayList(result.filter {
            it?.isSupportType() ?: false
        }.map { it!! })
    }

    /**
     * Returns an empty list, not null, before initVideoList has run.
     */
    fun videosList() : ArrayList<MediaObject>  = _videoList ?: ArrayList<MediaObject>()
}
