/*
 * A key function that ignores its argument and returns null for every item.
 */
package com.torbelia.app.ui

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
