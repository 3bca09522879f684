package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.Channel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun PlayerScreen(
    channels: List<Channel>,
    startIndex: Int,
    videoLocked: Boolean,
    nowPlayingFor: suspend (Channel) -> String?,
    onBack: () -> Unit,
) {}
