package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.Source

// PLACEHOLDER: replaced by the real screen.
@Composable
fun HomeScreen(
    sources: List<Source>,
    onBack: () -> Unit,
    onAddSource: () -> Unit,
    onOpenSource: (Source) -> Unit,
    onOpenDemo: () -> Unit,
    onLoadIptvOrgTip: () -> Unit,
    onLoadIptvOrgTurkey: () -> Unit,
    onRemoveSource: (Source) -> Unit,
) {}
