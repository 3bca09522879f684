/*
 * One quick-access entry: a text label, a vector icon, and a click action.
 */
package com.torbelia.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class QuickItem(val label: String, val icon: ImageVector, val onClick: () -> Unit)
