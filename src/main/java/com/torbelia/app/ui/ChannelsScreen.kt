package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.Channel
import com.torbelia.app.data.PlaylistRepository
import com.torbelia.app.data.Source

// PLACEHOLDER: replaced by the real screen.
@Composable
fun ChannelsScreen(
    source: Source,
    repository: PlaylistRepository,
    onBack: () -> Unit,
    onPlay: (Channel, List<Channel>) -> Unit,
) {}

@Composable
internal fun GroupChip(label: String, selected: Boolean, onClick: () -> Unit) {}
