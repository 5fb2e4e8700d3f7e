/*
 * Holds one news item's title, date and text, and reports its selection to Firebase Analytics and
 * Flurry with the title as the identifier in both.
 */
package com.renvavik.android.models

import android.os.Bundle
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvavik.android.activities.MainActivity

data class Article(
        var title: String,
        var date: String,
        var content: String,
        var shortDescription: String
) {
    fun firebaseAnalytics(activity: MainActivity) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, title)

        // The safe call skips logging when the activity returns no analytics instance.
        activity.analytics()?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun flurryAnalytics() {
        FlurryAgent.logEvent("SELECT_NEWS", hashMapOf(Pair("Title", title)))
    }
}
