/*
 * Shows a fixed, scrollable setup and usage guide. A header row with a back button and a title
 * sits above a lazily built list of section headings, step cards and tip cards, all filled with
 * literal Turkish text. HelpScreen holds no state. Its only input is onBack, which it passes
 * straight to the back button, so the caller decides what leaving the screen means. SectionTitle,
 * StepCard and TipCard are private leaf composables that only lay out the strings they receive,
 * using the shared accent color and the current MaterialTheme colors and typography.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torbelia.app.ui.theme.accent

/**
 * Builds the whole help page from constants, so every recomposition draws the same content. The
 * header and the list are siblings in one Column, so the header stays fixed while only the list
 * scrolls.
 */
@Composable
fun HelpScreen(onBack: () -> Unit) {
    // The gradient is painted on this outer Box, before any inset padding is applied, so it
    // extends under the system bars and cutouts while the content below stays inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C)))
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // safeDrawingPadding shrinks the Column by the status bar, navigation bar, display cutout
        // and keyboard insets, so neither the header nor the list is drawn under them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header is outside the LazyColumn, so it is never scrolled or recycled with the
            // list items.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onBack is invoked on every tap with no check, so repeated taps call it
                // repeatedly.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                }
                Spacer(Modifier.width(6.dp))
                // maxLines = 1 with no overflow argument uses Text's default overflow, so a title
                // wider than the row is clipped rather than wrapped, and the header keeps a
                // one-line height.
                Text(
                    "Kurulum ve kullanım rehberi",
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 1,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }

            // A Column measures unweighted children in order, so the header Row is measured first
            // and fillMaxSize here gets only the remaining height. The 40dp bottom content padding
            // lets the last card scroll clear of the bottom edge. spacedBy(12.dp) puts the same
            // gap between every pair of items, headings included.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each item block is a separate lazy item with no key, so items are identified
                // only by position and appear in exactly the order written.
                item { SectionTitle("Araç Bilgisayarına Adaptör Bağlama") }
                item {
                    // number is a String, so the same card shows digits for ordered steps and a
                    // "▶" marker for unordered entries later in the list.
                    StepCard(
                        number = "1",
                        title = "USB-C hub hazırla",
                        body = "CloudUp Hub gibi çok portlu bir USB-C hub'a OTG USB adaptörünü takın. Bu hub, telefon ve araç bilgisayarına aynı anda bağlanmak için gereklidir.",
                    )
                }
                item {
                    StepCard(
                        number = "2",
                        title = "Adaptörün doğru portu etiketlendi",
                        body = "Adaptörün etiketinde \"AA ADAPTÖR\" (Android Auto adaptörü) ve \"CP ADAPTÖR\" (CarPlay adaptörü) olarak işaretli portlar bulunur. Bu portlara araç bilgisayarından çıkan USB kablolarını takın.",
                    )
                }
                item {
                    StepCard(
                        number = "3",
                        title = "Araç bilgisayarı için karar verin",
                        body = "Aracınız Android Auto (kablolu) ile uyumluysa araç bilgisayarını AA ADAPTÖR portuna bağlayın. CarPlay (Apple) destekleniyorsa CP ADAPTÖR portuna bağlayın. İkisi de yoksa adaptörler gereksizdir — daire ön yüzü varsayılan olarak çalışır.",
                    )
                }
                item {
                    StepCard(
                        number = "4",
                        title = "Telefonu OTG adaptörüne bağlayın",
                        body = "OTG USB adaptörünün bağlantı noktası olan kısmı USB-C hub'a takılı durumdadır. Hub'ın diğer headerlerine telefon ve OTG adaptörünü bağlayın — portlar adaptörün etiketlerinde gösterilmiş olur.",
                    )
                }
                item {
                    StepCard(
                        number = "5",
                        title = "Güç bağlantısı",
                        body = "GPS'i kullanmak için hub'a güç kablosu bağlamış olun. Hub güç almadan çalışmaz.",
                    )
                }

                // A SectionTitle gets the 12dp list spacing plus its own 10dp top padding, so each
                // new section starts 22dp below the previous card.
                item { SectionTitle("Arayüz Nasıl Kullanılır") }
                item {
                    // Named arguments let title come before number here. The parameter order of
                    // StepCard does not matter at call sites that name every argument.
                    StepCard(
                        title = "Dairesel menü",
                        number = "▶",
                        body = "Ekranda antialiased arc-segment halinde beş buton bulunur: Radyo, Telefon, Araba, Seyahat Bilgisi, Ayarlar. İstenen uygulamayı açmak için ârc'a yakın duran butona dokunun.",
                    )
                }
                item {
                    StepCard(
                        title = "Araç bilgisayarı nasıl görünür",
                        number = "▶",
                        body = "AA veya CarPlay adaptörü bağlandığında, Ayarlar → Araç Bilgisayarı bölümünde bağlı cihaz listesinde görünür. \"Takip Et\" veya \"Takipten çık\" ile takip kuralını seçebilirsiniz. Takip seçiliyse daire arayüzünden Android Auto paketi başlar veya CarPlay aktivitesi açılır — kabloyu çıkarınca otomatik döner.",
                    )
                }
                item {
                    // TipCard takes no number, so tips render without the circular badge and stand
                    // apart from the steps.
                    TipCard(
                        title = "İpucu",
                        body = "Araç bilgisayarı hub'a veya adaptöre bağlıyken ekrandaki gizleme de çalışmaz — GPS, OSM/TV ve Yükseklik ekranları karartılır (black-out).",
                    )
                }

                item { SectionTitle("GPS Ekranları Nasıl Çalışır") }
                item {
                    StepCard(
                        number = "▶",
                        title = "Takım Çizgiliği Gizleme (Black-Out / ⤹)",
                        body = "GPS yatay modda veya dikey modda sağ üstteki \"⤹\" butonuna dokunun. Ekran siyaha döner ve hemen yeşil renkli Simple Mode belirir — buradan çıkmak istiyorsanız tekrar dokunun. Bu, araç bilgisayarı bağlıyken güvenli kullanım için hazırdır.",
                    )
                }
                item {
                    StepCard(
                        number = "▶",
                        title = "Simple Mode (Yeşil Saat / ⊢)",
                        body = "Map ekranındayken yoldayken direkt yukarı flick yapın ya da sağ üstteki \"⊢\" butonuna dokunun. Ekran siyaha döner ve dev yeşil saat + km/h değerini gösterir — KM/M değişimi te text'ini tik etmek yerine. Çıkmak için ekrana dokunun.",
                    )
                }
                item {
                    StepCard(
                        number = "▶",
                        title = "Long-Press: Yolculuk Paylaşımı",
                        body = "Polylines çiziliyorken herhangi bir yere long-press yaptığınızda o coordinate için street view görülür — mobile app üç fotoğraf çeker ve görenleri bir otomotiv veritabanına post yapar olarak track ederiz. Başkalarının aynı yerde ürünleri gördüğünü size bildiren bir notice alırsınız (\"Bu bölge son X saat içinde Y araba görüntü attı\").",
                    )
                }

                item { SectionTitle("Güç Kesilince Ne Olur") }
                item {
                    StepCard(
                        title = "Uygulamanın davranışı",
                        number = "▶",
                        body = "USB-C hub ile telefon, araç bilgisayarı ve adaptör arasındaki veri akışı durursa uygulama gizlenir ve telefon ekranı otomatik kapanır. Hub yeniden bağlandığında uygulama geri gelir. GPS donanımındaki sıcaklık sinyali sadece varsa okunur — yoksa uygulama yine de çalışmaya devam eder (iPhone-hub senaryosu için tasarlanmıştır, PC host destekleniyor).",
                    )
                }

                item { SectionTitle("Yaygın Sorunlar") }
                item {
                    TipCard(
                        title = "GPS çalışmıyor",
                        body = "Ayarlar → GPS Tracker → Discover → \"Connect Now\" ile tarayıcı açın, eksik lota varsa updateDfuTrackersData.bat çalıştırın. Lokasyonu da açın ve Location izni vermediyseniz olason verin.",
                    )
                }
                item {
                    TipCard(
                        title = "Araç bilgisayarı tespit edilmiyor",
                        body = "Ayarlar → Araç Bilgisayarı → Cihazları Yenile butonundan USB bağlantısını yenilemeyi deneyin. Android Auto için telefonun \"Android Auto\" veya \"Android Open Accessory\" desteği yoksa iPhone/CarPlay adaptörü gerekir.",
                    )
                }
                item {
                    TipCard(
                        title = "Ekran pürüzlü veya donuyorrarda",
                        body = "GPS ekranında long-press drift minimal olabilir — bırakınca uygulama GPS ekranına otomatik döner. Compose ekranları renderers lazy-loading ve eski telefonlarda pürüz olabilir; TV fragmanlarında section başlatımı zaten istenen render için optimize edildi.",
                    )
                }
            }
        }
    }
}

/**
 * Plain heading row for the list. The top padding adds space only above the heading, so it stays
 * close to the cards that follow it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 10.dp),
        color = accent,
        style = MaterialTheme.typography.titleLarge,
    )
}

/**
 * Card with a circular badge on the left and a title and body column on the right. number, title
 * and body are shown verbatim. Any string fits the API, but the badge is sized for one short
 * glyph.
 */
@Composable
private fun StepCard(
    number: String,
    title: String,
    body: String,
) {
    // fillMaxWidth makes each card span the list width inside the 24dp side padding, so cards line
    // up regardless of text length.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // Alignment.Top keeps the badge level with the title when the body wraps to many lines.
        // Centering would slide the badge down as the body grows.
        Row(
            modifier = Modifier.padding(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A 38dp square with RoundedCornerShape(50), meaning 50 percent corners, draws a
            // circle. Text longer than the badge can hold is not shrunk to fit.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(38.dp).background(Color(0xFF10243A), RoundedCornerShape(50)),
            ) {
                Text(number, color = accent, style = MaterialTheme.typography.bodyMedium)
            }
            // Fixed 14dp gap so the title column always starts the same distance from the badge on
            // every card.
            Spacer(Modifier.width(14.dp))
            // The Column takes whatever width remains after the badge and spacer, so the title and
            // body wrap within it.
            Column {
                Text(
                    title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The 4dp spacer is the only gap between title and body, and StepCard and TipCard
                // use the same value.
                Spacer(Modifier.height(4.dp))
                Text(
                    body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Same title-over-body layout as StepCard, but without a badge. It differs in its fixed background
 * color instead of the theme's surfaceVariant, its smaller 18dp corner radius and 16dp padding,
 * and its title drawn in the theme's secondary color.
 */
@Composable
private fun TipCard(
    title: String,
    body: String,
) {
    // Because the background is a fixed Color rather than a theme role, tip cards look the same
    // under any color scheme, while their text colors still come from the theme.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFF151327),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The secondary color marks the title as a tip heading, distinct from StepCard titles,
            // which use onSurface.
            Text(
                title,
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(4.dp))
            // The body uses the same color and style as StepCard bodies, so only the title and
            // background tell tips apart from steps.
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
