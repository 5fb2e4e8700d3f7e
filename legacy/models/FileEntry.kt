/*
 * Holds a file path and whether it names a directory, false by default.
 */
package com.renvavik.android.models

class FileEntry (
        var path: String,
        var isDirectory: Boolean = false
        )
