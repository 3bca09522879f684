package com.torbelia.app.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/** Ana vurgu rengi: seçili çipler, düğmeler, ilerleme göstergeleri. */
val accent = Color(0xFF5AA9FF)

/** İkincil, daha açık gök mavisi vurgu. */
val skyAccent = Color(0xFF8FD3FF)

private val DarkColors = darkColorScheme(
    primary = accent,
    onPrimary = Color(0xFF001B3F),
    secondary = skyAccent,
    onSecondary = Color(0xFF001B3F),
    background = Color(0xFF07090C),
    onBackground = Color(0xFFEAF2FF),
    surface = Color(0xFF0B1219),
    onSurface = Color(0xFFEAF2FF),
    surfaceVariant = Color(0xFF16212C),
    onSurfaceVariant = Color(0xFF9FB3C8),
    error = Color(0xFFFF8A80),
)

/** Uygulamanın koyu teması; ekranların metin renkleri bu şemaya göre seçilmiştir. */
@Composable
fun TorbeLiaTheme(content: @Composable () -> Unit) {
    // Renk verilmeyen ikon ve metinler koyu zeminde açık renkte görünsün.
    MaterialTheme(colorScheme = DarkColors) {
        CompositionLocalProvider(LocalContentColor provides DarkColors.onBackground, content = content)
    }
}
