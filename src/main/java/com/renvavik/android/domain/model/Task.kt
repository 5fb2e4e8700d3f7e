/*
 * Holds one task, identified by a UUID, with its completion flag.
 */
package com.renvavik.android.domain.model

import java.util.UUID

data class Task(
    val id: UUID,
    val emoji: String,
    val name: String,
    val completed: Boolean,
    val description: String
)
