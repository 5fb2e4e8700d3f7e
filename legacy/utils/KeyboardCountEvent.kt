/*
 * Holds a map from string keys to integer counts as one event.
 */
package com.renvavik.android.utils

class KeyboardCountEvent(val counts: Map<String, Int>)
