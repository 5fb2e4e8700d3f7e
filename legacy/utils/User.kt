/*
 * Mutable user profile record; every field is a nullable string.
 */
package com.renvavik.android.utils

data class User(
    var email: String?,
    var name: String?,
    var dropZone: String?,
    var gender: String?,
    var zip: String?,
    var date: String?,
    var app: String?
)
