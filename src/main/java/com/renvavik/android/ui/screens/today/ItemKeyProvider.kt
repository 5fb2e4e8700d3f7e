/*
 * Turns a list index into the non-null key the key function returns for that item.
 */
package com.renvavik.android.ui.screens.today

private class ItemKeyProvider(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
