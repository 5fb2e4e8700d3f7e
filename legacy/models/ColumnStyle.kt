/*
 * Four column arrangements, each paired with a fixed integer from 0 to 3.
 */
package com.renvavik.android.models

enum class ColumnStyle(val value: Int) {
    EITHER(0),
    RANDOMS(1),
    BLOCK(2),
    NONE(3),
}
