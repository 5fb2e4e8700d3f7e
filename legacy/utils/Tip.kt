/*
 * Pairs a tip's display text with an optional link URL.
 */
package com.renvavik.android.utils

data class Tip(
    var text: String,
    var url: String?,
)
