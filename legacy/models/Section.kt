/*
 * Describes a content section loaded from a Firebase snapshot, holding its categories and purchase
 * requirements. fromSnapshot passes the snapshot's value through Gson into a Section.
 * initCategories then gives every category the parsed requirements and the section name, and
 * builds its video list. The thumbnail key selects both the drawable and the up and down
 * durations. The index field is kept out of Firebase mapping and selects a colour.
 */
package com.renvavik.android.models

import android.os.Handler
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Exclude
import com.google.gson.Gson
import com.renvavik.android.R
import com.renvavik.android.utils.BillingHelper
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.Prefs

data class Section(var name: String, var thumbnail: String, var searchLeague: Boolean, var requirements: Any?, var showLock: Boolean, var categories: ArrayList<Category>?, var type: String?) {

    companion object {
        fun fromSnapshot(snapshot: DataSnapshot): Section? {
            // Gson serialises the snapshot's plain value so it can be parsed back into typed
            // fields, including the nested categories.
            val json = Gson().toJson(snapshot.value)
            val section = Gson().fromJson(json, Section::class.java)
            // Categories arrive without section data, so they must be initialised before the
            // section is returned.
            section?.initCategories()
            return section
        }
    }

    @Exclude
    var index: Int = 0

    fun getImage(): Int {
        // Unknown keys fall back to a launcher icon picked by Prefs.is401().
        return when (thumbnail) {
            "fundamentals" -> 	R.drawable.image_fundamentals
            "basics" -> 	R.drawable.image_basics
            "3way-jumps" -> R.drawable.image_3_way_jumps
            "2way-jumps" -> R.drawable.image_2_way_jumps
            "flashcards" -> R.drawable.flashcards
            "continuing-education" -> R.drawable.continuing_education
            "category-landing" -> R.drawable.category_landing
            "category-team" -> R.drawable.category_team
            "category-basics" -> R.drawable.category_basics
            "category-8randoms" -> R.drawable.category_8randoms
            "category-randoms" -> R.drawable.category_randoms
            "category-8blocks" -> R.drawable.category_8blocks
            "category-blocks" -> R.drawable.category_blocks
            "category-generator" -> R.drawable.category_generator
            "category-approaches" -> R.drawable.category_approaches
            "category-history" -> R.drawable.category_history
            "category-exits" -> R.drawable.category_exits
            "category-formation" -> R.drawable.category_formation
            "category-opening" -> R.drawable.category_opening
            "category-breakoff" -> R.drawable.category_breakoff
            "category-videos" -> R.drawable.category_videos
            "category-resources" -> R.drawable.category_resources
            "category-timer" -> R.drawable.category_timer
            "category-subscribe" -> R.drawable.category_subscribe
            "category-mission" 	-> R.drawable.category_mission
            else -> if (Prefs.is401()) R.mipmap.ic_launcher_401 else R.mipmap.ic_launcher_101
        }
    }

    fun initCategories() {
        // Requirements are parsed once, and the same result is assigned to every category.
        val reqs = BillingHelper.Requirement.parseRequirements(requirements)
        categories?.forEach {
            // Null entries in the list are skipped.
            it?.let { category ->
                category.sectionRequirements =  reqs
                category.sectionName = name
                category.initVideoList()
            }
        }
    }

    fun getColor(): Int {
        val colors = Config.frontColours
        // The index wraps around the palette; for example, index 7 with 5 colours yields
        // colours[2].
        return colors[index % colors.size]
    }

    fun getDuration(up: Boolean): Long {
        // Known thumbnails get separate values for each direction, for example basics gives 700 up
        // and 1300 down; any other key gives 1000 either way.
        return when (thumbnail) {
            "fundamentals" -> if (up) 600 else 1200
            "basics" -> if (up) 700 else 1300
            "3way-jumps" -> if (up) 800 else 1000
            "2way-jumps" -> if (up) 900 else 1100
            else -> 1000
        }
    }

}

var handler = Handler()
