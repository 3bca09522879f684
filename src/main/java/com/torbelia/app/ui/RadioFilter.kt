/*
 * Radio list filter options: all, favorites only, or frequent entries.
 */
package com.torbelia.app.ui

enum class RadioFilter { ALL, FAVORITES, FREQUENT }
