package com.renvavik.android.ui.screens.today

/**
 * Default per-item lookup for list items; always yields null.
 */
private object DefaultItemKey : (Any?) -> Void? {
    /**
     * Ignores the item and returns null.
     */
    override fun invoke(it: Any?) = null
}
