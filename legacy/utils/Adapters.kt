/*
 * Declares one package-level Long value of 500 that other code reads by name.
 */
package com.renvavik.android.utils

val iconAnimationDuration: Long = 500
