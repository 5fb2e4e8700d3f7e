/*
 * Holds the title, date, description and action TextViews looked up once from a row view, so
 * binding code can reuse them.
 */
package com.renvavik.android.utils

import android.view.View
import android.widget.TextView

import com.renvavik.android.R

internal class ViewHolder(view: View) {
    val title: TextView = view.findViewById(R.id.title)
    val date: TextView = view.findViewById(R.id.date)
    val description: TextView = view.findViewById(R.id.description)
    var action: TextView = view.findViewById(R.id.action)
}
