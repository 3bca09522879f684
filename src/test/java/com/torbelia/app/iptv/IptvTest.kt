/*
 * Drives the whole MainActivity through Compose on a 1280×720 landscape configuration, with
 * StubServer serving playlists, Xtream responses and media. Tests seed stores and the role before
 * start() waits for the home screen. They then move with tap, see and gone, which poll for visible
 * text instead of sleeping. Player state is read from the TouchThroughPlayerView found in the
 * activity's view tree. Docs supplies a small document tree for the local-folder test.
 */
package com.torbelia.app.iptv

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.getDocumentId
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.torbelia.app.MainActivity
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.app.data.LocalMediaStore
import com.torbelia.app.data.Source
import com.torbelia.app.data.SourceKind
import com.torbelia.app.data.SourceStore
import com.torbelia.app.ui.MediaPresentation
import com.torbelia.app.ui.TouchThroughPlayerView
import com.torbelia.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

/** Jobs 6-10 and 15 through the real app: launcher tiles, stub servers for M3U and Xtream. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class IptvTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val base = StubServer.baseUrl

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // The app reads the role and stores only after the splash, so tests set them up before this.
    private fun start(role: String = "passenger") {
        // commit() writes synchronously, so the role is stored before the app reads it.
        ctx.getSharedPreferences("torbelia_launcher", 0).edit().putString("role", role).commit()
        see("Medya")
    }

    /**
     * Polls up to 15 s until at least one node shows the text; a timeout fails the test.
     */
    private fun see(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * Clicks the first match, since a text can appear more than once, as a chip and as a row.
     */
    private fun tap(text: String) { see(text); rule.onAllNodesWithText(text).onFirst().performClick() }
    private fun back() = rule.onNodeWithContentDescription("Geri").performClick()
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    /**
     * Depth-first search from the decor view for the first TouchThroughPlayerView; the !! fails
     * the test when no player is on screen.
     */
    private fun playerView(): TouchThroughPlayerView {
        fun find(v: View): TouchThroughPlayerView? =
            v as? TouchThroughPlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        return find(rule.activity.window.decorView)!!
    }
    // A last played item (an mp3, which needs no HLS) opened from the launcher's resume tile.
    private fun resume(role: String = "passenger") {
        LastPlayedStore(ctx).save(Channel("r1", "Kayıtlı Yayın", "$base/lists/kayit.mp3"), "Radyo")
        // "1 / 1" is the position counter: the resumed item plays alone in its queue.
        start(role); tap("Kaldığın yerden devam"); see("Kayıtlı Yayın"); see("1 / 1")
    }
    /**
     * The URI of the media item the player is currently on, as handed to it.
     */
    private fun playing() = playerView().player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test fun addedM3uSourceShowsChannelsAfterRetryAndCanBeRemoved() {
        start()
        StubServer.failHost("lists")
        // The finally block switches the host back even if the error check fails, so "Tekrar dene"
        // can then load the list.
        try {
            tap("Medya"); tap("Kaynak ekle")
            type("Kaynak adı", "Spor"); type("M3U URL", "$base/lists/spor.m3u")
            tap("Kaydet")
            see("Sunucu hatası: HTTP 500")
        } finally {
            StubServer.failHost("lists", false)
        }
        tap("Tekrar dene")
        see("Futbol TV"); see("Basket Kanal"); see("3 kanal")
        back(); see("Spor")
        rule.onNodeWithContentDescription("Kaynağı sil").performClick()
        // The source counter drops to zero and the store is emptied as well.
        see("0 kaynak"); gone("Spor")
        assertTrue(SourceStore(ctx).loadSources().isEmpty())
    }

    @Test fun groupCountryAndSearchNarrowTheList() {
        start()
        tap("Medya"); tap("iptv-org dünya")
        see("8 kanal")
        // Group and country chips combine: after "FR" only French news channels remain.
        tap("News")
        see("BBC News"); gone("Das Erste"); gone("TRT 1")
        tap("FR")
        see("France 24"); see("Euronews"); gone("BBC News")
        // "euro" matches "Euronews", so the search ignores case.
        type("Kanal ara", "euro")
        see("Euronews"); gone("France 24")
        // Grid tiles have no play icon; list rows do, and the choice is stored.
        rule.onAllNodesWithContentDescription("Oynat").assertCountEquals(0)
        rule.onNodeWithContentDescription("Görünüm").performClick()
        rule.onAllNodesWithContentDescription("Oynat").assertCountEquals(1)
        assertEquals("list", ChannelPrefs(ctx).viewMode())
    }

    @Test fun turkeyQuickSourceIsSavedOnceAndFallsBackToCache() {
        start()
        // The quick source is saved the first time it is opened.
        tap("Medya"); tap("Türkiye kanalları")
        see("TRT Çocuk"); see("6 kanal")
        back()
        StubServer.failHost("iptv-org.github.io")
        try {
            // With the host failing, the second open still shows the channels from the cache.
            tap("Türkiye kanalları")
            see("TRT Çocuk")
        } finally {
            StubServer.failHost("iptv-org.github.io", false)
        }
        back()
        // Opening the quick source twice still leaves a single saved source.
        see("1 kaynak")
        assertEquals(listOf("Türkiye"), SourceStore(ctx).loadSources().map { it.name })
    }

    @Test fun starredChannelShowsUnderFavoritesAndOnFavoritesScreen() {
        start()
        tap("Favoriler"); see("Henüz favori kanal yok. Kanal listesinde yıldıza dokunarak ekleyin.")
        back(); tap("Medya"); tap("Demo yayınlar")
        see("Sintel")
        // Demo order: Big Buck Bunny, Tears of Steel, Sintel, ...; a starred one leaves the list.
        rule.onAllNodesWithContentDescription("Favorilere ekle")[1].performClick()
        rule.onAllNodesWithContentDescription("Favorilere ekle")[1].performClick()
        // The chip counts the two starred channels.
        tap("Favoriler (2)")
        see("Sintel"); see("Tears of Steel"); gone("Big Buck Bunny")
        back(); back(); tap("Favoriler")
        tap("Sintel")
        // The favorites screen plays from the favorites list in the order starred, so Sintel is
        // second of two.
        see("2 / 2")
    }

    @Test fun wrongXtreamPasswordShowsErrorWithRetry() {
        start()
        tap("Medya"); tap("Kaynak ekle"); tap("Xtream Codes")
        type("Kaynak adı", "Panel"); type("Sunucu", "$base/xtream")
        type("Kullanıcı adı", "demo"); type("Şifre", "yanlis")
        tap("Kaydet")
        see("Xtream yanıtı okunamadı"); see("Tekrar dene")
    }

    @Test fun playsChosenChannelWithEpgTitleAndMovesByButtonsAndKeys() {
        // The source is added before start() because stores are read only after the splash.
        SourceStore(ctx).addSource(Source("xt", "Panel", "$base/xtream", SourceKind.XTREAM, "demo", "demo123"))
        start()
        tap("Medya"); tap("Panel")
        tap("TRT 1 HD")
        see("Şimdi: Ana Haber Bülteni"); see("1 / 6")
        // The .m3u8 channel opens through the HLS module instead of failing.
        assertTrue(rule.onAllNodesWithText("Yayın açılamadı").fetchSemanticsNodes().isEmpty())
        assertEquals("$base/xtream/live/demo/demo123/101.m3u8", playing())
        assertEquals("TRT 1 HD", LastPlayedStore(ctx).get()!!.channel.name)
        // Opening the channel records one use under its stream URL.
        assertEquals(1, ChannelPrefs(ctx).usage()["$base/xtream/live/demo/demo123/101.m3u8"])
        // Previous from the first wraps to the last.
        rule.onNodeWithContentDescription("Önceki kanal").performClick()
        see("TRT Spor Yıldız"); see("6 / 6"); gone("Şimdi: Ana Haber Bülteni")
        // The media-next key sent to the activity moves from 6 / 6 back to 1 / 6, wrapping the
        // other way.
        rule.runOnUiThread { rule.activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)) }
        see("1 / 6")
        rule.onNodeWithContentDescription("Sonraki kanal").performClick()
        see("Show TV"); see("2 / 6")
        assertEquals("Show TV", LastPlayedStore(ctx).get()!!.channel.name)
        // Back leads to the channel list, whose frequent chip counts the three played channels.
        back()
        tap("Sık kullanılan (3)")
        see("Show TV"); gone("CNN Türk")
    }

    @Test fun xtreamCredentialsWithSlashAndHashOpenTheChannel() {
        // The user name has a space, and the password has /, #, ? and %, each of which would break
        // a URL path if left raw.
        SourceStore(ctx).addSource(Source("xt", "Panel", "$base/xtream", SourceKind.XTREAM, "ali veli", "p/ss#1?%"))
        start()
        tap("Medya"); tap("Panel"); tap("TRT 1 HD"); see("1 / 6")
        // The playlist and a segment load (a track shows) only when the stream URL keeps the credentials whole.
        rule.waitUntil(15_000) { playerView().player!!.run { playerError != null || !currentTracks.isEmpty } }
        assertEquals(null, playerView().player!!.playerError)
        // Each credential is percent-encoded as one path segment: space as %20, / as %2F, # as
        // %23, ? as %3F and % as %25.
        assertEquals("$base/xtream/live/ali%20veli/p%2Fss%231%3F%25/101.m3u8", playing())
    }

    @Test fun videoLockHidesPictureButKeepsPlaying() {
        // A driver device without location permission has an unknown speed, so video is locked.
        resume("driver")
        see("Sürüş sırasında video gizlendi")
        // INVISIBLE rather than GONE, and playWhenReady stays true, so sound continues while the
        // picture is hidden.
        assertEquals(View.INVISIBLE, playerView().visibility)
        assertTrue(playerView().player!!.playWhenReady)
    }

    @Test fun secondDisplayPlaysTheChannel() {
        // Adds a second display so the rear-screen button is offered.
        ShadowDisplayManager.addDisplay("w800dp-h480dp")
        resume()
        tap("Arka ekranda göster")
        see("Arka ekranda oynatılıyor")
        val shown = ShadowDialog.getLatestDialog() as MediaPresentation
        assertTrue(shown.isShowing)
        // The presentation is on a display other than the default one (id 0), and local playback
        // is paused meanwhile.
        assertTrue(shown.display.displayId != 0)
        assertTrue(!playerView().player!!.playWhenReady)
        tap("Bu ekranda oynat")
        see("Arka ekranda göster")
        // Returning to this screen dismisses the presentation and resumes local playback.
        assertTrue(!shown.isShowing && playerView().player!!.playWhenReady)
    }

    @Test fun backFromResumedItemGoesHome() {
        resume()
        gone("Arka ekranda göster")
        back()
        // From a resumed item, back goes to home and not to a list that would have to load.
        see("Medya"); gone("Yüklenemedi")
    }

    @Test fun localFolderFilePlays() {
        // Registers Docs under the authority tb.docs, which the tree URI below points into.
        Robolectric.setupContentProvider(Docs::class.java, "tb.docs")
        LocalMediaStore(ctx).setTreeUri("content://tb.docs/tree/root")
        start()
        tap("USB")
        // The text file is filtered out, leaving only media files in the folder view.
        see("klip.mp4"); gone("not.txt")
        tap("yol.mp3")
        // The play queue holds the folder's two media files.
        see("1 / 2")
        assertEquals("content://tb.docs/tree/root/document/yol.mp3", playing())
    }
}

/** A document tree with two media files and a text file, as a USB stick's DocumentsProvider. */
class Docs : ContentProvider() {
    /**
     * Document ids, which double as display names, mapped to their MIME types.
     */
    private val files = mapOf("klip.mp4" to "video/mp4", "yol.mp3" to "audio/mpeg", "not.txt" to "text/plain")
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(projection).apply {
            // A children query returns one row per id and puts it in the single projected column;
            // any other URI is a single-document lookup.
            if (uri.lastPathSegment == "children") files.keys.forEach { addRow(arrayOf(it)) } else {
                val id = getDocumentId(uri)
                // Unknown ids, such as the tree root, are reported as directories.
                val mime = files[id] ?: Document.MIME_TYPE_DIR
                // Only the MIME type and display name columns are filled; the rest are null.
                addRow(projection!!.map { if (it == Document.COLUMN_MIME_TYPE) mime else if (it == Document.COLUMN_DISPLAY_NAME) id else null })
            }
        }
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
