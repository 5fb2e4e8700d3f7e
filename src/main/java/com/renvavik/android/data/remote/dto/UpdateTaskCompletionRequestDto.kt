/*
 * Request body with one required flag, sent as a JSON object keyed "completed".
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateTaskCompletionRequestDto(@Json(name = "completed") val completed: Boolean)
