/*
 * Writes through FavoriteStore, ChannelPrefs and SourceStore and reads the results back through
 * new instances on the same context, which shows the data was persisted to preferences and not
 * just held in the writing object. Robolectric gives each test a fresh application, so the stores
 * start empty.
 */
package com.torbelia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SharedPreferences stores, each read back through a fresh instance. */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun favoritesToggleChannelsAndStationsAndUsageCounts() {
        val favorites = FavoriteStore(context)
        val channel = DemoContent.channels[0]
        val station = RadioStation("st-01", "TRT FM", "https://radio.tb.test/trt-fm.mp3", null, "pop")
        // toggle returns the new set of favorite stream URLs; URLs, not ids, are the keys.
        assertEquals(setOf(channel.url), favorites.toggle(channel))
        // The station overload takes the current set from the caller and returns it updated.
        assertEquals(setOf(channel.url, station.streamUrl), favorites.toggle(setOf(channel.url), station))
        // The station is kept as a radio channel next to the TV channel.
        assertEquals(
            listOf(channel, Channel("st-01", "TRT FM", station.streamUrl, group = "Radyo")),
            FavoriteStore(context).all(),
        )
        // A second toggle of the same channel removes it and leaves the station.
        assertEquals(setOf(station.streamUrl), favorites.toggle(channel))
        assertEquals(emptySet<String>(), favorites.toggle(setOf(station.streamUrl), station))

        val prefs = ChannelPrefs(context)
        // Usage is counted per key, so "a" recorded twice gives 2.
        listOf("a", "b", "a").forEach(prefs::recordUsage)
        assertEquals(mapOf("a" to 2, "b" to 1), ChannelPrefs(context).usage())
    }

    @Test fun sourcesAreAddedReplacedByIdAndRemoved() {
        val store = SourceStore(context)
        val panel = Source("2", "Panel", "http://127.0.0.1/xtream", SourceKind.XTREAM, "demo", "demo123")
        store.addSource(Source("1", "Liste", "http://127.0.0.1/lists/spor.m3u"))
        store.addSource(panel)
        // Same id "1": the old entry is dropped and the new one goes to the end, which is why the
        // panel comes first below.
        store.addSource(Source("1", "Liste 2", "/sdcard/liste.m3u"))
        assertEquals(listOf(panel, Source("1", "Liste 2", "/sdcard/liste.m3u")), SourceStore(context).loadSources())
        // Removal is by id; the remaining source keeps its replaced name.
        store.removeSource("2")
        assertEquals(listOf("Liste 2"), store.loadSources().map { it.name })
    }
}
