/*
 * Drives the launcher through MainActivity for the splash and role choice, favorite apps, the
 * driving video lock, layout switches, media keys and help. Each test stores a role or grants
 * location permission before launching, because these are read at start. Started intents and
 * toasts are checked through Robolectric shadows, and the After hook closes the launched activity.
 */
package com.torbelia.app.launcher

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torbelia.app.data.LauncherStore
import com.torbelia.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Through the real MainActivity: start, role, favorite apps, driving lock, settings, keys, help. */
@RunWith(RobolectricTestRunner::class)
class LauncherAppTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeLaunched()

    @Test fun splashThenRoleChoiceWhichIsKept() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Freezing the Compose clock keeps the splash on screen long enough to assert it;
        // re-enabling it lets the role question appear.
        rule.mainClock.autoAdvance = false
        val first = start()
        rule.onNodeWithText("brand.example").assertExists()
        rule.mainClock.autoAdvance = true
        rule.waitText("Bu ekran nerede kullanılacak?")
        rule.onNodeWithText("Sürücü ekranı").performClick()
        rule.waitText("Medya")
        assertEquals("driver", LauncherStore(app).deviceRole())
        // Closing and relaunching shows that the role was stored: the chooser is skipped and the
        // driver label is shown.
        first.close()
        rule.launch()
        rule.onNodeWithText("Sürücü ekranı").assertExists()
        rule.onNodeWithText("Bu ekran nerede kullanılacak?").assertDoesNotExist()
    }

    @Test fun pickedFavoriteAppShowsAndStarts() {
        installApp("com.example.music", "Müzik Kutusu")
        installApp("com.example.notes", "Notlar")
        storeRole("passenger")
        val s = rule.launch()
        rule.tap("Düzenle")
        rule.tap("Müzik Kutusu")
        rule.tap("Notlar")
        rule.tap("Notlar") // a second tap unselects
        rule.tap("Tamam")
        rule.waitText("Medya")
        // Only the app still selected after the two taps on Notlar appears on home.
        rule.onNodeWithText("Notlar").assertDoesNotExist()
        rule.tap("Müzik Kutusu")
        assertEquals("com.example.music", s.started()?.component?.packageName)
    }

    @Test fun driverAboveEightKmhRefusesVideoAppOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        installApp("com.example.videoplayer", "Video Oynatıcı")
        installApp("com.example.music", "Müzik Kutusu")
        LauncherStore(app).setFavorites(setOf("com.example.videoplayer", "com.example.music"))
        storeRole("driver")
        val s = rule.launch()
        // With permission granted but no fix yet, video is not locked.
        rule.onNodeWithText("Video kilitli").assertDoesNotExist()
        // 2.5 m/s is 9 km/h, just above the 8 km/h limit.
        val lm = app.getSystemService(LocationManager::class.java)
        // The speed is set on the fix before it is delivered, so the lock must come from this
        // update.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { speed = 2.5f; time = 1 })
        rule.waitText("Video kilitli")
        rule.tap("Video Oynatıcı")
        rule.tap("YouTube")
        // Neither the video app nor the YouTube tile starts anything, and a toast gives the
        // reason.
        assertNull(s.started())
        assertEquals("Sürüş sırasında video uygulamaları kilitli", ShadowToast.getTextOfLatestToast())
        // The browser did not open as a fallback for YouTube either.
        rule.onNodeWithText("Kısayol ekle").assertDoesNotExist()
        rule.tap("Müzik Kutusu")
        // A non-video favorite still starts while driving.
        assertEquals("com.example.music", s.started()?.component?.packageName)
    }

    @Test fun driverWithoutLocationPermissionStaysLocked() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        storeRole("driver")
        rule.launch()
        // A denied permission leaves the speed unknown, which locks video from the start.
        rule.onNodeWithText("Video kilitli").assertExists()
    }

    @Test fun youtubeTileFallsBackToBrowser() {
        storeRole("passenger")
        rule.launch()
        rule.tap("YouTube")
        // The browser's shortcut button appearing shows that the tile opened the browser.
        rule.waitText("Kısayol ekle")
    }

    @Test fun greetingAndLayoutSwitchesSurviveRestart() {
        storeRole("passenger")
        // Any of the four time-of-day greetings matches, so the test does not depend on the clock.
        val greeting = hasText("Günaydın") or hasText("İyi günler") or hasText("İyi akşamlar") or hasText("İyi geceler")
        // use closes the first scenario before the relaunch.
        rule.launch().use {
            rule.onNode(greeting).assertExists()
            rule.onNodeWithText("Uygulamalarım").assertExists()
            rule.tap("Karşılama mesajı")
            rule.tap("Uygulamalar alt çubukta (dock)")
            rule.onNode(greeting).assertDoesNotExist()
        }
        rule.launch()
        rule.onNode(greeting).assertDoesNotExist()
        rule.onNodeWithText("Uygulamalarım").assertDoesNotExist()
        // After the relaunch the greeting and the apps header stay hidden, while the Düzenle
        // button remains in the dock.
        rule.onNodeWithText("Düzenle").assertExists()
    }

    @Test fun mediaKeyReachesOpenRadio() {
        // The radio list is served by StubServer, so the server must run before the Radyo tile is
        // opened.
        StubServer.start()
        storeRole("passenger")
        val s = rule.launch()
        rule.tap("Radyo")
        rule.waitText("TRT FM")
        // The key goes through the activity's dispatchKeyEvent, as a hardware key would.
        s.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)) }
        // The now-playing bar repeats the station's name under its tile.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("TRT FM")).fetchSemanticsNodes().size == 2 }
    }

    @Test fun helpOpensAndBackReturnsHome() {
        storeRole("passenger")
        val s = rule.launch()
        rule.tap("Yardım")
        rule.waitText("Kurulum ve kullanım rehberi")
        // Back from help returns to the home screen, where Medya shows again.
        s.back()
        rule.waitText("Medya")
    }
}
