/*
 * Holds a question and answer pair tagged by a type string, and converts it to and from JSON with
 * Gson. The getters type, question and answer read the backing fields k, q and a, so they always
 * reflect later reassignment of those fields. Each image helper picks the question or answer image
 * name, resolves it through RhythmAssets.getFullPath, and then measures, tests, wraps in HTML or
 * decodes that file.
 */
package com.renvavik.android.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import com.renvavik.android.R
import com.renvavik.android.activities.log
import java.io.File

data class Card(var k:String = "qa",
                var q: QuestionAnswer = QuestionAnswer(),
                var a: QuestionAnswer = QuestionAnswer()) {
    var key: String = "bad Key"
        get() {
            // Prefers the question text, then the question image name, and returns "bad Key" only
            // when both are empty; for example, text "" and imageName "a.png" gives "a.png".
            return if (question.text.isNotEmpty()) question.text else if (question.imageName.isNotEmpty()) question.imageName else "bad Key"
        }

    val type: String
        get() {
            return k
        }

    val question: QuestionAnswer
        get() {
            return q
        }

    val answer: QuestionAnswer
        get() {
            return a
        }

    val isReverceable: Boolean
        get() = type == "r"
    val isQA: Boolean
        get() = type == "qa"

    fun turnsCount(): Int {
        // Type "q" allows zero turns; every other type, including "qa" and "r", counts as
        // unlimited through Int.MAX_VALUE.
        return if (k == "q") 0 else Int.MAX_VALUE
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun getScrollValue(assets: RhythmAssets, isQuestion: Boolean): Int {
        var scrollValue = 0
        // A null path or a file that cannot be decoded gives a null drawable and leaves the result
        // at 0; otherwise an intrinsic width of 300 yields 150.
        val drawable = Drawable.createFromPath((assets).getFullPath(if (isQuestion) question.imageName else answer.imageName))
        if (drawable != null) {
            scrollValue = drawable.intrinsicWidth / 2
        }

        return scrollValue
    }

    fun hasImage(assets: RhythmAssets, isQuestion: Boolean): Boolean {
        val source = assets.getFullPath(if (isQuestion) question.imageName else answer.imageName)
        // Only a non-null path ending in lowercase .jpg, .jpeg or .png counts, because endsWith is
        // case-sensitive here, so "A.PNG" fails.
        return source != null && (source.endsWith(".jpg") || source.endsWith(".jpeg") || source.endsWith(".png"))
    }

    fun getImageWebContent(assets: RhythmAssets, isQuestion: Boolean, height: Int, dpi: Int): String? {
        val source = assets.getFullPath(if (isQuestion) question.imageName else answer.imageName)
        // Uses the same extension check as hasImage, then builds a page that passes dpi and height
        // to the viewport and loads the local file at that height; for example, height 200 gives
        // height="200px". Any other path yields null.
        return if (source != null && (source.endsWith(".jpg") || source.endsWith(".jpeg") || source.endsWith(".png"))) {
            "<html><meta name=\"viewport\" content=\"target-densitydpi=$dpi,height=$height\"><head></head><body><img src=\"file://$source\" height=\"${height}px\"></body></html>"
        } else null
    }

    fun getBitmap(assets: RhythmAssets, question: Boolean): Bitmap? {
        val imagePath = assets.getFullPath(if (question) this.question.imageName else answer.imageName)
        log("Getting image from path: ${imagePath}")
        if (imagePath != null) {
            val imgFile = File(imagePath)
            val bmOptions = BitmapFactory.Options()
            // A sample size of 2 decodes at half the width and half the height, so a 1000x800
            // image becomes about 500x400, which is a quarter of the pixels.
            bmOptions.inSampleSize = 2

            // A missing file returns null, and decodeFile can also return null when the file is
            // not a decodable image.
            if (imgFile.exists()) {
                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath, bmOptions)
                return myBitmap
            }
        }
        return null
    }

    fun imageRes(from: String): Int {
        // The strings "1" through "7" each pick their own drawable; any other value, such as "8",
        // "0" or "", falls through to _2way8.
        return when (from) {
            "1" -> R.drawable._2way1
            "2" -> R.drawable._2way2
            "3" -> R.drawable._2way3
            "4" -> R.drawable._2way4
            "5" -> R.drawable._2way5
            "6" -> R.drawable._2way6
            "7" -> R.drawable._2way7
            else -> R.drawable._2way8
        }
    }

    companion object {
        /**
         * Gson matches JSON keys to field names, so input made by toJson uses the keys k, q and a
         * for the data.
         */
        fun fromJson(json: String): Card {
            return Gson().fromJson(json, Card::class.java)
        }

        fun getRandom(): Card {
            var card = Card()
            card.k = randomOf(arrayOf("qa", "r"))
            card.q = QuestionAnswer.getRandom()
            card.a = QuestionAnswer.getRandom()

            return card
        }
    }


}
