/*
 * Maps a list index to the content type that the given function returns for the item at that
 * index.
 */
package com.renvavik.android.ui.screens.today

private class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
