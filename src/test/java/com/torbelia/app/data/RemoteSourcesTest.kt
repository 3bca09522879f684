/*
 * Exercises PlaylistRepository, RadioBrowser and PodcastApi through runBlocking against
 * StubServer, which is started before each test. StubServer.failHost switches single hosts to
 * failing to drive the cache and fallback paths. The After hook switches back every host a test
 * may fail, so failures set in one test cannot reach the next. Errors are checked by the message
 * of the IOException that the failure helper returns.
 */
package com.torbelia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torbelia.stubs.StubServer
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The network-facing data classes against the stub server (stubs/). */
@RunWith(RobolectricTestRunner::class)
class RemoteSourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repo = PlaylistRepository(context)
    /**
     * The three radio directory mirrors, in the order the fallback test expects them to be tried.
     */
    private val radioHosts = listOf("de1", "de2", "nl1").map { "$it.api.radio-browser.info" }

    @Before fun startStub() { StubServer.start() }

    @After fun healHosts() { (radioHosts + "lists").forEach { StubServer.failHost(it, false) } }

    /**
     * Runs the suspend block to completion and returns the IOException it must throw, so callers
     * can check its message.
     */
    private fun failure(block: suspend () -> Unit): IOException =
        assertThrows(IOException::class.java) { runBlocking { block() } }

    @Test fun m3uOverHttpIsCachedAndServedFromCacheWhenTheFetchFails() = runBlocking {
        val tr = repo.load(Source("tr", "Türkiye", "https://iptv-org.github.io/iptv/countries/tr.m3u"))
        assertEquals(6, tr.size)
        assertEquals(setOf("TR"), tr.map { it.country }.toSet())
        assertEquals("News", tr.single { it.name == "NTV" }.group)

        val spor = Source("spor", "Spor", "${StubServer.baseUrl}/lists/spor.m3u")
        val fresh = repo.load(spor)
        assertEquals(listOf("Futbol TV", "Maç Özetleri", "Basket Kanal"), fresh.map { it.name })
        StubServer.failHost("lists")
        // With the lists host failing, the same source id is answered from the copy cached by the
        // load above.
        assertEquals(fresh, repo.load(spor))
        // Without a cached copy the fetch error reaches the caller.
        assertTrue("500" in failure { repo.load(spor.copy(id = "spor-2")) }.message!!)
        StubServer.failHost("lists", false)
        // An empty list counts as a failure too.
        assertEquals("Liste boş döndü", failure { repo.load(Source("bos", "Boş", "${StubServer.baseUrl}/lists/bos.m3u")) }.message)
    }

    @Test fun localFileAndDemoLoadWithoutNetwork() = runBlocking {
        val file = File(context.filesDir, "yerel.m3u")
        // The tvg-id suffix ".de" shows up below as country "DE", and the group-title becomes the
        // channel group.
        file.writeText("#EXTM3U\n#EXTINF:-1 tvg-id=\"Yerel.de\" group-title=\"Ev\",Yerel Kanal\n/sdcard/Movies/a.mp4\n")
        assertEquals(
            listOf(Channel("Yerel.de", "Yerel Kanal", "/sdcard/Movies/a.mp4", group = "Ev", country = "DE")),
            repo.load(Source("yerel", "Yerel", "file://${file.path}")),
        )
        assertEquals(DemoContent.channels, repo.load(Source("demo", "Demo", "demo://samples")))
    }

    @Test fun xtreamListsChannelsWithCategoriesAndDecodedEpg() = runBlocking {
        // A pasted get.php link is cut back to the panel's base.
        val panel = Source(
            "xt", "Panel", "${StubServer.baseUrl}/xtream/get.php?username=demo&password=demo123&type=m3u_plus",
            SourceKind.XTREAM, "demo", "demo123",
        )
        val channels = repo.load(panel)
        // Each stream's category becomes its group; the last stream has no category and gets null.
        assertEquals(listOf("Ulusal", "Ulusal", "Haber", "Haber", "Spor", null), channels.map { it.group })
        assertEquals(
            Channel("xt-101", "TRT 1 HD", "${StubServer.baseUrl}/xtream/live/demo/demo123/101.m3u8", "https://img.tb.test/xt/101.png", "Ulusal", "trt1.tr"),
            channels[0],
        )
        assertNull(channels[1].logo) // the panel sent the text "null"
        // nowPlaying fetches the EPG for the channel and returns the current title, or null when
        // there is none, as for the second channel.
        assertEquals("Ana Haber Bülteni", repo.nowPlaying(panel, channels[0]))
        assertNull(repo.nowPlaying(panel, channels[1]))
        // A new id keeps the cached list out, so the bad password's unreadable response reaches
        // the caller.
        assertEquals("Xtream yanıtı okunamadı", failure { repo.load(panel.copy(id = "xt-2", password = "yanlis")) }.message)
    }

    @Test fun radioMovesToTheNextHostAndFailsWhenAllFail() = runBlocking {
        StubServer.failHost(radioHosts[0])
        // The first mirror answers 500, yet the list comes back complete from the next host, cut
        // to limit = 8 stations.
        val top = RadioBrowser().topStations(limit = 8)
        assertEquals(
            listOf("TRT FM", "Power Türk", "Kral FM", "Virgin Radio Türkiye", "Radyo Eksen", "Best FM", "Açık Radyo", "TRT Nağme"),
            top.map { it.name },
        )
        // Without url_resolved the plain url is played.
        assertEquals("https://radio.tb.test/acik-radyo.mp3", top[6].streamUrl)
        radioHosts.forEach { StubServer.failHost(it) }
        // Once all three mirrors fail, the error carries the HTTP status of the failed requests.
        assertEquals("Radyo dizini hatası: HTTP 500", failure { RadioBrowser().topStations() }.message)
    }

    @Test fun podcastSearchAndFeedEpisodes() = runBlocking {
        val api = PodcastApi()
        val shows = api.search("tarih")
        assertEquals(listOf("Yolda Tarih", "Tarih ve Kahve"), shows.map { it.title })
        // The only match has no feed, so it is dropped.
        assertTrue(api.search("radyo").isEmpty())
        // Episodes keep the feed's order, newest first here, and the title's & arrives decoded.
        val episodes = api.episodes(shows[0].feedUrl)
        assertEquals(
            listOf("Bölüm 3: İpek Yolu", "Bölüm 2: Kervansaraylar & Hanlar", "Bölüm 1: Anadolu Yolları"),
            episodes.map { it.title },
        )
        assertEquals(PodcastEpisode("Bölüm 3: İpek Yolu", "https://media.tb.test/yolda-tarih/ep3.mp3", "Mon, 03 Mar 2025 06:00:00 +0300"), episodes[0])
        // An item without an enclosure is skipped.
        assertEquals(listOf("Haftanın Özeti"), api.episodes("https://feeds.tb.test/teknoloji-gundemi.xml").map { it.title })
    }
}
