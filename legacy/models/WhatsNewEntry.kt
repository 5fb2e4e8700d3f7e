package com.renvavik.android.models

/**
 * The backtick lets the keyword "for" serve as a field name matching the data key. Serializable,
 * so a dialog can keep its entries in its saved state.
 */
data class WhatsNewEntry(var id: Int,
                    var `for`: String?,
                    var title: String,
                    var url: String? = null) : java.io.Serializable
