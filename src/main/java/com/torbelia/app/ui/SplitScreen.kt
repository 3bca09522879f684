package com.torbelia.app.ui

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen.
@Composable
fun SplitScreen(onBack: () -> Unit, onOpenMedia: () -> Unit) {}
