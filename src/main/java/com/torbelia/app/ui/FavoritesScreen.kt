package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import com.torbelia.app.data.Channel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun FavoritesScreen(onBack: () -> Unit, onPlay: (Channel, List<Channel>) -> Unit) {}
