/*
 * A single-method callback interface that reports a touch to its implementer.
 */
package com.renvavik.android.activities

interface HSExoPlayerDelegate {
    fun touched()
}
