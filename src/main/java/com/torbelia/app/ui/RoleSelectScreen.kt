/*
 * Shows a full-screen choice between two device roles and reports the pick through one callback.
 * RoleSelectScreen lays out a heading, two side-by-side RoleCard instances and a bottom caption.
 * Each card's onClick passes one of LauncherStore's role constants to onSelect. RoleCard holds no
 * state: it draws an accent-tinted icon badge, a title, a description and a button, and both the
 * card surface and the button call the same onClick. Storing or acting on the choice is left to
 * the caller.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torbelia.app.data.LauncherStore
import com.torbelia.app.ui.theme.accent

/**
 * onSelect receives either LauncherStore.ROLE_PASSENGER or LauncherStore.ROLE_DRIVER. Nothing here
 * disables the cards after a tap, so repeated taps call it again.
 */
@Composable
fun RoleSelectScreen(onSelect: (String) -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF0C1A16), Color(0xFF07090C)),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // safeDrawingPadding comes before the 32/24 dp padding, so the fixed padding is added
        // inside the system-bar and cutout insets rather than replacing them.
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 32.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Bu ekran nerede kullanılacak?",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.displaySmall,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Cihazın konumuna göre video kuralları değişir. " +
                    "Bu ayarı daha sonra değiştirebilirsiniz.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(28.dp))

            // Both cards get weight(1f) in a fillMaxWidth row, so they split the width minus the
            // 20 dp gap equally. For example, a 1000 dp row gives each card 490 dp.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The passenger card takes the theme's accent value, while the driver card below
                // uses a fixed blue. RoleCard uses that color for the icon tint and the button
                // container.
                RoleCard(
                    title = "Yolcu / arka koltuk ekranı",
                    description = "Video her zaman açık. Hareket halinde de izlenebilir.",
                    icon = { tint ->
                        Icon(Icons.Default.Person, contentDescription = null, tint = tint)
                    },
                    accent = accent,
                    modifier = Modifier.weight(1f),
                    onClick = { onSelect(LauncherStore.ROLE_PASSENGER) },
                )
                RoleCard(
                    title = "Sürücü ekranı",
                    description = "Hareket halinde video kilitlenir; ses ve navigasyon açık kalır.",
                    icon = { tint ->
                        Icon(Icons.Default.Navigation, contentDescription = null, tint = tint)
                    },
                    accent = Color(0xFF7FB2FF),
                    modifier = Modifier.weight(1f),
                    onClick = { onSelect(LauncherStore.ROLE_DRIVER) },
                )
            }

            // A weighted Spacer in the fillMaxSize column takes all leftover height, which pins
            // the caption to the bottom edge. Without it, the caption would sit directly under the
            // cards.
            Spacer(Modifier.weight(1f))
            Text(
                text = "Sürücü ekranı seçilirse hareket algılamak için konum izni istenir. " +
                    "Yolcu ekranında izin gerekmez.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun RoleCard(
    title: String,
    description: String,
    icon: @Composable (Color) -> Unit,
    accent: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so the row's weight applies before the fixed 272 dp
    // height. clip comes before clickable so the press ripple stays inside the rounded corners.
    Surface(
        modifier = modifier
            .height(272.dp)
            .clip(RoundedCornerShape(26.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(26.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            Modifier.padding(26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The icon lambda is handed the accent color, so the caller's icon matches the button
            // color without knowing it.
            Box(
                Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color(0xFF10243A)),
                contentAlignment = Alignment.Center,
            ) { icon(accent) }
            Spacer(Modifier.height(18.dp))
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))
            // maxLines = 3 limits how tall the description can grow inside the fixed-height card.
            // Longer text is cut off.
            Text(
                description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3,
            )
            // This weighted spacer pushes the button to the bottom of the card. That keeps the
            // buttons in both cards at the same height, whatever the length of each description.
            Spacer(Modifier.weight(1f))
            // The button calls the same onClick as the surface, so a tap on the button or anywhere
            // else on the card selects the role.
            Button(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = accent,
                    contentColor = Color(0xFF001B3F),
                ),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(18.dp, 12.dp),
            ) { Text("Seç") }
        }
    }
}
