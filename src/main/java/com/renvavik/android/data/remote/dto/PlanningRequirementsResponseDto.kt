package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The planning rules that apply to the requested date, under "rules".
 */
@JsonClass(generateAdapter = true)
data class PlanningRequirementsResponseDto(@Json(name = "rules") val rules: List<PlanningRuleDto>)
