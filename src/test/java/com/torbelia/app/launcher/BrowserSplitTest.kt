/*
 * Checks the browser screen and the split-screen screen through MainActivity, launched for each
 * test by rule.launch with the passenger role stored beforehand. WebView loads are read from the
 * shadow WebView's last loaded URL, and started intents are read through started(). The After hook
 * closes what was launched. Text fields are addressed by their position among the editable nodes.
 */
package com.torbelia.app.launcher

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.torbelia.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The browser with its shortcuts, and the split screen with navigation apps. */
@RunWith(RobolectricTestRunner::class)
class BrowserSplitTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeLaunched()

    @Before fun role() { storeRole("passenger") }

    /**
     * onActivity runs on the main thread, so the URL is captured into a local and returned
     * afterwards; the !! fails if no WebView is on screen.
     */
    private fun ActivityScenario<MainActivity>.loaded(): String? {
        var url: String? = null
        onActivity { url = shadowOf(it.window.decorView.webView()!!).lastLoadedUrl }
        return url
    }

    /**
     * The i-th node that accepts text, in composition order: 0 is the address bar or destination
     * field, and 1 is the shortcut name field.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]

    @Test fun typedAddressLoadsInWebView() {
        val s = rule.launch()
        rule.tap("Tarayıcı")
        field(0).performTextReplacement("example.com")
        rule.tap("Aç")
        assertEquals("https://example.com", s.loaded())
    }

    @Test fun shortcutKeptAcrossVisitsOpensAndIsRemoved() {
        val s = rule.launch()
        rule.tap("Tarayıcı")
        field(0).performTextReplacement("https://tb.test/yol")
        rule.tap("Aç")
        rule.tap("Kısayol ekle")
        field(1).performTextReplacement("Yol durumu")
        rule.tap("Kaydet")
        // Leaving the browser and opening it again shows that the shortcut was kept.
        s.back()
        rule.tap("Tarayıcı")
        rule.tap("Yol durumu")
        assertEquals("https://tb.test/yol", s.loaded())
        rule.onNodeWithContentDescription("Yol durumu kısayolunu kaldır").performClick()
        // Removing the shortcut takes it off the screen at once.
        rule.onNodeWithText("Yol durumu").assertDoesNotExist()
        s.back()
        rule.tap("Tarayıcı")
        // The empty message after a fresh visit shows that the removal was also stored.
        rule.onNodeWithText("Henüz kısayol yok").assertExists()
    }

    @Test fun mapsOpensOnRightHalfAndRoutes() {
        installApp("com.google.android.apps.maps", "Google Maps")
        val s = rule.launch()
        rule.tap("Bölünmüş ekran")
        rule.onNodeWithText("Google Maps").assertExists()
        rule.tap("Sağ yarıda aç")
        val half = s.started()!!
        assertEquals("com.google.android.apps.maps", half.component?.packageName)
        // The maps app is started by component with FLAG_ACTIVITY_LAUNCH_ADJACENT set.
        assertTrue(half.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT != 0)
        field(0).performTextReplacement("Kızılay, Ankara")
        rule.tap("Yol tarifi")
        // schemeSpecificPart is decoded, so the destination appears exactly as typed, comma and ı
        // included.
        assertEquals("google.navigation" to "q=Kızılay, Ankara", s.started()?.data?.let { it.scheme to it.schemeSpecificPart })
    }

    @Test fun noNavigationAppShowsMessage() {
        rule.launch()
        rule.tap("Bölünmüş ekran")
        // With no maps package installed, a message replaces the app list.
        rule.onNodeWithText("Kurulu navigasyon uygulaması bulunamadı (Google Maps, Yandex)").assertExists()
    }
}
