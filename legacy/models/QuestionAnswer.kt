/*
 * Holds an image name, text and design number behind read-only getters; the companion builds a
 * randomized instance.
 */
package com.renvavik.android.models

data class QuestionAnswer (
        var i: String = "Image Name",
        var t: String = "Text",
        var d: Int = 1
) {
    val imageName: String
        get() = i

    val text: String
        get() = t

    val design: Int
        get() = d

    companion object {
        val random: QuestionAnswer
            get() {
                // Starts from the defaults, then overwrites all three fields via randomOf and
                // randomText.
                val qa = QuestionAnswer()
                qa.i = randomOf("1", "2", "3", "4", "5", "6", "7", "8")
                qa.t = randomText()
                qa.d = randomOf(1, 2, 3, 4)
                return qa
            }
    }
}
