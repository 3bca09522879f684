/*
 * Tests the podcast screen by running the whole MainActivity under Robolectric in a 1280×800 dp
 * landscape configuration, with StubServer started before each test. Each test drives the real UI
 * through AudioSteps: it opens the Podcast tile, types a search and waits for texts to appear or
 * vanish. failing wraps one step in an HTTP 500 from a single host and then taps retry.
 */
package com.torbelia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.torbelia.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PodcastScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = AudioSteps(rule)

    @Before fun stubs() { StubServer.start() }

    private fun search(term: String) {
        ui.open("Podcast")
        ui.type(term)
    }

    @Test fun searchListsShowsOrSaysNone() {
        search("tarih")
        ui.await("2 podcast")
        // Counts the visible nodes for each title: the two shows matching "tarih" appear once each
        // and the third not at all.
        assertEquals(listOf(1, 1, 0), listOf("Yolda Tarih", "Tarih ve Kahve", "Bilim Molası").map { ui.count(it) })
        // Uses replacement rather than ui.type, because performTextInput would append "uzay" to
        // "tarih".
        rule.onNode(hasSetTextAction()).performTextReplacement("uzay")
        ui.await("Sonuç bulunamadı")
    }

    @Test fun showEpisodesAndTheirSearch() {
        search("tarih")
        ui.await("Yolda Tarih"); ui.tap("Yolda Tarih")
        ui.await("3 bölüm")
        ui.type("kervan")
        ui.await("Bölüm 1: Anadolu Yolları", 0)
        assertEquals(1, ui.count("Bölüm 2: Kervansaraylar & Hanlar"))
    }

    @Test fun playShowsBarCountsFrequentAndReleasesOnLeave() {
        val before = ui.players()
        search("bilim")
        ui.await("Bilim Molası"); ui.tap("Bilim Molası")
        ui.await("Uykunun Bilimi"); ui.tap("Uykunun Bilimi")
        ui.await("Uykunun Bilimi", 2) // tile and now-playing bar
        ui.tap("Sık kullanılan (1)")
        ui.await("Kara Delikler", 0)
        // Playing one episode adds exactly one live playback thread.
        assertEquals(before + 1, ui.players())
        ui.tap("Geri", desc = true)
        ui.await("1 podcast")
        ui.tap("Geri", desc = true)
        // Polls for up to 15 s until the thread count returns to its starting value, so a release
        // that lags the second back tap still passes.
        rule.waitUntil(15_000) { ui.players() == before }
    }

    @Test fun starredShowAndEpisodeAreFavorites() {
        search("tarih")
        ui.await("2 podcast")
        ui.tap("Favori", desc = true) // Yolda Tarih, the first show
        ui.tap("Favoriler (1)")
        ui.await("Tarih ve Kahve", 0)
        ui.tap("Yolda Tarih")
        ui.await("3 bölüm")
        rule.onAllNodesWithContentDescription("Favori")[1].performClick() // Bölüm 2
        ui.tap("Favoriler (1)")
        ui.await("Bölüm 3: İpek Yolu", 0)
        assertEquals(1, ui.count("Bölüm 2: Kervansaraylar & Hanlar"))
    }

    /** Fails [host] while [block] runs; both a search and a feed show "Podcast kaynağı hatası". */
    private fun failing(host: String, block: () -> Unit) {
        StubServer.failHost(host)
        // failHost(host, false) runs in finally even if the wait times out, so the host does not
        // stay failing for later steps. The retry tap comes after it.
        try { block(); ui.await("Podcast kaynağı hatası: HTTP 500") } finally { StubServer.failHost(host, false) }
        ui.tap("Tekrar dene")
    }

    @Test fun failingSearchAndFeedShowTheirErrors() {
        failing("itunes.apple.com") { search("teknoloji") }
        ui.await("Teknoloji Gündemi")
        failing("feeds.tb.test") { ui.tap("Teknoloji Gündemi") }
        ui.await("1 bölüm") // the item without audio is skipped
    }
}
