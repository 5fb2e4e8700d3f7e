/*
 * Immutable record of a person: id, name and emoji strings.
 */
package com.renvavik.android.widget

data class WidgetPerson(val id: String, val name: String, val emoji: String)
