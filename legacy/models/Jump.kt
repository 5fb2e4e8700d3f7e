/*
 * Scores a jump: each block counts two points, each other formation one, and each null slot zero.
 */
package com.renvavik.android.models

class Jump : ArrayList<Formation?>() {
    fun pointsCount(): Int {
        return this.sumOf { formation ->
            when {
                Formations.blocks.contains(formation) -> 2
                formation == null -> 0
                else -> 1
            }
        }
    }
}
