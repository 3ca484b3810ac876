/*
 * Resolves an index to the key of the item at that position.
 */
package com.example.ui.editor

private class PresetAudioItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
