/*
 * Looks up the item at an index and returns its content type, or null if none.
 */
package com.example.ui.editor

private class TextAnimationContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
