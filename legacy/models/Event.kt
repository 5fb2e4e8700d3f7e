/*
 * Holds one event listing, checks whether its expiry date has passed, and logs the event's name as
 * a selection to Firebase and Flurry analytics.
 */
package com.renvavik.android.models

import android.os.Bundle
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvavik.android.activities.MainActivity
import java.text.SimpleDateFormat
import java.util.Date

data class Event (
    var name: String,
    var location: String,
    var date: String,
    var url: String,
    var expiry: String
) {
    /**
     * Expiry is parsed as day/month/two-digit year, giving the start of that day in local time; an
     * expiry that fails to parse counts as not expired.
     */
    fun isExpired(): Boolean {
        val sdf = SimpleDateFormat("dd/MM/yy")
        try {
            val date = sdf.parse(expiry)
            val now = Date(System.currentTimeMillis())
            if (date.time < now.time) {
                return true
            }
        }
        catch (e: Exception) {

        }
        return false
    }

    fun firebaseAnalytics(activity: MainActivity) {
        val firebaseEventBundle = Bundle()
        firebaseEventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, name)
        // If analytics() returns null, nothing is logged to Firebase.
        activity.analytics()?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, firebaseEventBundle)
    }

    fun flurryAnalytics() {
        val flurryParams = hashMapOf<String?,String?>("Title" to name)
        FlurryAgent.logEvent("SELECT_CALENDAR", flurryParams)
    }
}
