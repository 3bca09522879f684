package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.AppEntry

// PLACEHOLDER: replaced by the real screen.
@Composable
fun AppPickerScreen(
    installedApps: List<AppEntry>,
    selectedPackages: Set<String>,
    onBack: () -> Unit,
    onDone: (Set<String>) -> Unit,
) {}
