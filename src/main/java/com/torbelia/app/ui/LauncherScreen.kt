package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.AppEntry
import com.torbelia.app.data.Channel
import com.torbelia.app.data.LastPlayedStore

// PLACEHOLDER: replaced by the real screen.
@Composable
fun LauncherScreen(
    favoriteApps: List<AppEntry>,
    favoriteChannels: List<Channel>,
    lastPlayed: LastPlayedStore.Entry?,
    videoLocked: Boolean,
    deviceRole: String,
    onSwitchRole: () -> Unit,
    onEditApps: () -> Unit,
    onHelp: () -> Unit,
    onMedia: () -> Unit,
    onRadio: () -> Unit,
    onPodcast: () -> Unit,
    onBrowser: () -> Unit,
    onYoutube: () -> Unit,
    onSplit: () -> Unit,
    onLocalMedia: () -> Unit,
    onFavorites: () -> Unit,
    onResume: () -> Unit,
    onPlayFavorite: (Channel) -> Unit,
    onLaunch: (AppEntry) -> Unit,
) {}
