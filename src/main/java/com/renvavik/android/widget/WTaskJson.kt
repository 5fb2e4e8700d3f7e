package com.renvavik.android.widget

internal data class WTaskJson(
    val id: String,
    val name: String,
    val emoji: String,
    val completed: Boolean
)
