/*
 * Maps integer codes to the three disciplines and supplies the string suffixes for each one; both
 * 8-way variants share the image suffix "_8way".
 */
package com.renvavik.android.models

enum class Discipline(val value: Int) {
    _4way(0),
    _8wayIndoor(1),
    _8wayOutdoor(2);

    val imageNameSuffix: String
        get() = when (this) {
            _4way -> "_4way"
            _8wayIndoor -> "_8way"
            _8wayOutdoor -> "_8way"
        }

    val indoorOutdoorSuffix: String
        get() = when (this) {
            _4way -> ""
            _8wayIndoor -> "indoor"
            _8wayOutdoor -> "sky"
        }

    companion object {

        private val VALUES = values()

        /**
         * Scans the cached values in order and returns null for any code other than 0, 1 or 2.
         */
        fun getByValue(value: Int): Discipline? {
            for (discipline in VALUES) {
                if (discipline.value == value) {
                    return discipline
                }
            }
            return null
        }
    }
}
