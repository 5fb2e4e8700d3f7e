/*
 * Gson maps this file-entry list to and from JSON.
 */
package com.renvavik.android.models

import com.google.gson.Gson

data class RhythmAssets(val files: ArrayList<FileEntry>) {

    companion object {
        fun fromJson(json: String): RhythmAssets {
            return Gson().fromJson<RhythmAssets>(json,
                    RhythmAssets::class.java)
        }
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun getFullPath(name: String): String? {
        // The first entry whose path contains "/name" wins; with no match the result is null.
        return files.find { file ->
            file.path.contains("/$name")
        }?.path
    }
}
