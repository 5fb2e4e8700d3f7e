/*
 * Describes one video advert read from a Firebase snapshot and maps it to a cached .mp4 file in
 * the ads folder. An advert counts as ready only once that file exists on disk.
 */
package com.renvavik.android.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.gson.Gson
import java.io.File

data class Advert(
        var name: String,
        var button: String?,
        var more: String?,
        var download: String,
        var skip: Int?,
        var `for`: String?
) {
    /**
     * Colons become dashes, so a name like a:b is cached as a-b.mp4.
     */
    fun cachePath() = name.replace(":", "-") + ".mp4"

    fun getFile(context: Context): File {
        val adsFolder = File(Prefs.getCurrentFilesPath(context), AdvertManager.folder)
        return File(adsFolder, cachePath())
    }

    fun isReady(context: Context) = getFile(context).exists()

    companion object {
        fun fromSnapshot(snapshot: DataSnapshot): Advert {
            // Round-trips the snapshot value through JSON so that Gson can fill the data class
            // fields by name.
            val advert = Gson().fromJson(Gson().toJson(snapshot.value), Advert::class.java)
            // Turn a shared-file link into a direct download link
            advert.download = advert.download.replace("open?", "uc?export=download&")
            return advert
        }
    }
}
