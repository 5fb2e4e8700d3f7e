/*
 * Plain task record stored inside a cached time block's task list.
 */
package com.renvavik.android.data.local.entity

data class CachedTask(
    val id: String,
    val name: String,
    val emoji: String?,
    val description: String?,
    val completed: Boolean
)
