/*
 * Tests the radio screen and defines AudioSteps, the UI steps it shares with the podcast tests.
 * AudioSteps wraps the compose rule: its lookups match by text or content description, await polls
 * a match count until it equals a target, and players counts live ExoPlayer playback threads so a
 * test can see whether a player was released. RadioScreenTest starts StubServer before each test
 * and drives MainActivity through these steps.
 */
package com.torbelia.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Steps shared by the radio and podcast screen tests, on the real app. */
class AudioSteps(private val rule: AndroidComposeTestRule<*, MainActivity>) {
    /**
     * Uses the merged semantics tree, so a text inside a clickable tile counts as one node.
     */
    fun count(text: String, desc: Boolean = false) =
        (if (desc) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text)).fetchSemanticsNodes().size

    /**
     * The count must equal n exactly: n = 0 waits for a text to disappear and n = 2 waits for it
     * in both a tile and the now-playing bar. After 15 s waitUntil throws.
     */
    fun await(text: String, n: Int = 1, desc: Boolean = false) = rule.waitUntil(15_000) { count(text, desc) == n }

    /**
     * onFirst fails when nothing matches, so a tap on a node that may not be composed yet needs an
     * await first.
     */
    fun tap(text: String, desc: Boolean = false) =
        (if (desc) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text)).onFirst().performClick()

    /**
     * hasSetTextAction must match exactly one node on screen, and performTextInput adds to the
     * text already there.
     */
    fun type(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)

    /** Passes the splash, picks the passenger role and opens the launcher tile [tile]. */
    fun open(tile: String) {
        await("Yolcu / arka koltuk ekranı"); tap("Yolcu / arka koltuk ekranı")
        rule.waitUntil(15_000) { count(tile) > 0 }; tap(tile)
    }

    /** Live ExoPlayer playback threads: one per player that is not yet released. */
    fun players() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class RadioScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = AudioSteps(rule)
    /**
     * All three directory hosts; the error test fails every one of them, so none is left to
     * answer.
     */
    private val hosts = listOf("de1", "de2", "nl1").map { "$it.api.radio-browser.info" }

    @Before fun stubs() { StubServer.start() }

    @Test fun stationsLoadAndSearchNarrows() {
        ui.open("Radyo")
        ui.await("8 istasyon")
        ui.type("arabesk")
        ui.await("TRT FM", 0)
        assertEquals(1, ui.count("Kral FM"))
    }

    @Test fun heartAddsFavorite() {
        ui.open("Radyo")
        ui.await("8 istasyon")
        ui.tap("Favori", desc = true)
        ui.tap("Favoriler (1)")
        ui.await("Power Türk", 0)
        assertEquals(1, ui.count("TRT FM"))
    }

    @Test fun playRecordsAndMediaNextSwitches() {
        ui.open("Radyo")
        ui.await("8 istasyon")
        ui.tap("Kral FM")
        ui.await("Kral FM", 2) // tile and now-playing bar
        ui.await("Sık dinlenen (1)")
        assertEquals("Radyo", LastPlayedStore(rule.activity).get()?.kind)
        rule.runOnUiThread {
            // Runs on the UI thread because the activity handles key events there. The test
            // expects media-next to move playback to the following station, shown in the tile, the
            // bar and a second frequent entry.
            rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
        }
        ui.await("Virgin Radio Türkiye", 2)
        ui.await("Sık dinlenen (2)")
        assertEquals("Virgin Radio Türkiye", LastPlayedStore(rule.activity).get()?.channel?.name)
    }

    @Test fun failingDirectoryShowsErrorAndRetries() {
        hosts.forEach { StubServer.failHost(it) }
        try {
            ui.open("Radyo")
            ui.await("Radyo dizini hatası: HTTP 500")
        } finally {
            // The hosts are reset in finally, so a timed-out wait does not leave them failing.
            hosts.forEach { StubServer.failHost(it, false) }
        }
        ui.tap("Tekrar dene")
        ui.await("8 istasyon")
    }

    @Test fun leavingReleasesThePlayer() {
        val before = ui.players()
        ui.open("Radyo")
        ui.await("8 istasyon")
        ui.tap("Kral FM")
        ui.await("Kral FM", 2)
        assertEquals(before + 1, ui.players())
        ui.tap("Geri", desc = true)
        rule.waitUntil(15_000) { ui.players() == before }
    }
}
