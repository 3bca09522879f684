/*
 * Adapts a per-item key function to an index-based one over items.
 */
package com.torbelia.app.ui

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
