/*
 * Two helpers handle unpacked archive entries. One sorts the non-directory entries by path, parses
 * the first JSON file into a Deck and returns null if there is none. The other wraps all entries
 * in RhythmAssets and saves them through Prefs.
 */
package com.renvavik.android.activities

import android.content.Context
import com.renvavik.android.models.Deck
import com.renvavik.android.models.FileEntry
import com.renvavik.android.models.RhythmAssets
import com.renvavik.android.utils.Prefs
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

fun createDeck(untaredFiles: ArrayList<FileEntry>): Deck? {
    val filenames = untaredFiles.filter { !it.isDirectory }.sortedBy { it.path }
    val dataFile = filenames.find { it.path.endsWith(".json") }
    if (dataFile != null) {
        val file = File(dataFile.path)
        val reader = BufferedReader(FileReader(file))
        val sb = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            // Lines are joined without separators, so line breaks are dropped before parsing.
            sb.append(line)
            line = reader.readLine()
        }
        reader.close()
        val json = sb.toString()
        return Deck.fromJson(json)
    }
    return null
}

fun createAssets(context: Context, files: ArrayList<FileEntry>) {
    val assets = RhythmAssets(files)
    Prefs(context).saveAssets(assets)
}
