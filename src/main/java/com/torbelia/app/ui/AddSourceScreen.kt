/*
 * Builds a Compose form that collects either an M3U playlist address or Xtream server credentials,
 * and hands a finished Source to the caller through onSave. Every field value, the selected kind
 * and the error flag live in remembered state inside AddSourceScreen, and each edit recomposes the
 * screen. Each recomposition recomputes the valid flag from the current kind. The Save button
 * reads that flag: when it is false, Save sets showError so ErrorText appears under the last
 * visible field. When it is true, Save builds the Source and calls onSave, and navigation
 * afterwards is left to the caller. ErrorText and chipColors are private helpers used only by this
 * screen.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.torbelia.app.data.Source
import com.torbelia.app.data.SourceKind
import com.torbelia.app.ui.theme.accent

/**
 * Yeni bir kaynak ekleme ekranı. M3U ve Xtream sekmelerinden
 * birini seçip gerekli alanları doldurarak kaynak ekleyin. Gerekli alanlar
 * doldurulmadan kaydetmek için inline hata ile uyarılır.
 */
@Composable
fun AddSourceScreen(
    onBack: () -> Unit,
    onSave: (Source) -> Unit,
) {
    // Each field keeps its own state, so switching kind hides the other tab's values without
    // clearing them. They reappear when the user switches back, and only the fields of the current
    // kind go into the saved Source.
    var kind by remember { mutableStateOf(SourceKind.M3U) }
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Only a failed Save press sets this flag. Every edit, chip tap or preset fill resets it, so
    // the message disappears as soon as the user changes anything.
    var showError by remember { mutableStateOf(false) }

    // The flag is recomputed on every recomposition rather than stored, so it always matches the
    // current fields. isNotBlank rejects whitespace-only input, so a name of three spaces counts
    // as empty. Fields of the other kind are ignored: an M3U entry with name and url filled is
    // valid even while server is empty.
    val valid = when (kind) {
        SourceKind.M3U -> name.isNotBlank() && url.isNotBlank()
        SourceKind.XTREAM ->
            name.isNotBlank() && server.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    }

    // The gradient fills the whole window behind the scrollable column, including the areas under
    // the system bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The insets are applied before verticalScroll, so the scroll viewport itself stays clear
        // of the system bars and the on-screen keyboard. The inner padding is applied after it, so
        // that padding scrolls together with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The header arrow calls the same onBack as the Cancel button, so leaving this way
                // discards anything typed.
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Geri")
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Kaynak ekle",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                )
            }

            Spacer(Modifier.height(20.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping either chip switches which fields are shown and clears the error, since
                // an open message could refer to the other kind's fields.
                FilterChip(
                    selected = kind == SourceKind.M3U,
                    onClick = {
                        kind = SourceKind.M3U; showError = false
                    },
                    label = { Text("M3U playlist") },
                    shape = RoundedCornerShape(14.dp),
                    colors = chipColors(),
                )
                FilterChip(
                    selected = kind == SourceKind.XTREAM,
                    onClick = {
                        kind = SourceKind.XTREAM; showError = false
                    },
                    label = { Text("Xtream Codes") },
                    shape = RoundedCornerShape(14.dp),
                    colors = chipColors(),
                )
            }

            Spacer(Modifier.height(20.dp))

            // The name field is shared by both kinds and is required by both branches of the
            // validity check.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it; showError = false },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Kaynak adı") },
                placeholder = { Text("örn. mylist") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                shape = RoundedCornerShape(18.dp),
            )

            Spacer(Modifier.height(16.dp))

            // Only the fields of the selected kind are composed. The hidden fields keep their
            // values in the remembered variables above.
            if (kind == SourceKind.M3U) {
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it; showError = false },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("M3U URL") },
                    placeholder = { Text("https://... ya da origin:port/get.php?...") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Done,
                    ),
                    shape = RoundedCornerShape(18.dp),
                )

                // The message is placed under the last field of whichever form is visible, not
                // next to the specific empty field.
                if (showError) ErrorText()

                // Fills both name and url with a preset public playlist in one step, which makes
                // the M3U form valid at once. The user still has to press Save for anything to be
                // stored.
                TextButton(
                    onClick = {
                        name = "iptv-org"
                        url = "https://iptv-org.github.io/iptv/index.m3u"
                        showError = false
                    },
                ) { Text("iptv-org örgüsünü kullan") }
            } else {
                // For Xtream sources the server text is saved into Source.url, since Source has no
                // separate server field in this call.
                OutlinedTextField(
                    value = server,
                    onValueChange = { server = it; showError = false },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Sunucu") },
                    placeholder = { Text("http://origin:port") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Next,
                    ),
                    shape = RoundedCornerShape(18.dp),
                )
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it; showError = false },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Kullanıcı adı") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    shape = RoundedCornerShape(18.dp),
                )
                Spacer(Modifier.height(16.dp))
                // PasswordVisualTransformation only changes what is drawn. The password state and
                // the saved Source hold the text exactly as it was typed, apart from the trim
                // applied on save.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it; showError = false },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Şifre") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    shape = RoundedCornerShape(18.dp),
                )
                if (showError) ErrorText()
                Spacer(Modifier.height(8.dp))
                // This helper text is shown only in the Xtream branch and does not affect
                // validation.
                Text(
                    text = "Xtream panelinizin adresi, kullanıcı adı ve şifresi ile giriş yapın." +
                        " Kanal listesi, logolar ve program bilgisi otomatik gelir.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Spacer(Modifier.height(24.dp))

            // Both buttons sit in one row at the end of the scrolling column, so on short screens
            // the user has to scroll down to reach them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = onBack,
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 18.dp),
                ) { Text("İptal") }
                Button(
                    onClick = {
                        if (!valid) {
                            // return@Button leaves only the click lambda, so onSave is not called
                            // and the form stays unchanged with the message shown.
                            showError = true
                            return@Button
                        }
                        onSave(
                            when (kind) {
                                // The id is the current time in milliseconds with a prefix, giving
                                // a value such as src-123456789. Name and url are trimmed here, so
                                // " news " becomes "news". Validation has already ensured that
                                // each trimmed value is non-empty.
                                SourceKind.M3U -> Source(
                                    id = "src-${System.currentTimeMillis()}",
                                    name = name.trim(),
                                    url = url.trim(),
                                    kind = SourceKind.M3U,
                                )
                                // This branch reuses url for the server address and adds the
                                // username and password. The password is trimmed as well, so
                                // leading or trailing spaces typed into it are dropped from the
                                // saved Source.
                                SourceKind.XTREAM -> Source(
                                    id = "src-${System.currentTimeMillis()}",
                                    name = name.trim(),
                                    url = server.trim(),
                                    kind = SourceKind.XTREAM,
                                    username = username.trim(),
                                    password = password.trim(),
                                )
                            },
                        )
                    },
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = accent,
                        contentColor = Color(0xFF001B3F),
                    ),
                    contentPadding = PaddingValues(horizontal = 34.dp, vertical = 18.dp),
                ) { Text("Kaydet") }
            }
            // Leaves room below the buttons so that they are not flush with the bottom edge when
            // the column is scrolled to its end.
            Spacer(Modifier.size(24.dp))
        }
    }
}

@Composable
private fun ErrorText() {
    // The spacer belongs to ErrorText, so the gap above the message exists only while the message
    // is shown.
    Spacer(Modifier.height(12.dp))
    Text(
        text = "Kaydetmek için gerekli alanları doldurun.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * Both chips share these colours, so the selected and unselected looks match. The selected state
 * uses the accent container with the same dark label colour as the Save button.
 */
@Composable
private fun chipColors(): SelectableChipColors =
    FilterChipDefaults.filterChipColors(
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        selectedContainerColor = accent,
        selectedLabelColor = Color(0xFF001B3F),
    )
