/*
 * Quick-access filter options: all items, favorites only, or frequent items.
 */
package com.torbelia.app.ui

enum class QuickFilter { ALL, FAVORITES, FREQUENT }
