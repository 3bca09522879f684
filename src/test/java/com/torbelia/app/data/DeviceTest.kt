/*
 * Checks InstalledApps, NavApps and SpeedMonitor against Robolectric's shadow package and location
 * managers. The install helper registers a package with a launcher activity. Launch tests then
 * read the result from the shadow application's started-activity queue. The speed test pushes
 * simulated GPS fixes and idles the main looper so the listener runs before the collected values
 * are checked.
 */
package com.torbelia.app.data

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Installed apps, navigation apps and speed, against Robolectric's package and location managers. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Registers a package under the given label and gives it a pkg.Main activity with a
     * MAIN/LAUNCHER filter, so launcher queries find it and a launch resolves to that component.
     */
    private fun install(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test fun installedAppsAreListedByLabelAndLaunched() {
        install("com.spotify.music", "Spotify")
        // A plain code-point sort would put Spotify first, because uppercase letters come before
        // lowercase, so the expected order shows that case is ignored.
        install("com.waze", "anlık trafik")
        // Sorted by label ignoring case; the launcher itself is left out.
        assertEquals(listOf("anlık trafik", "Spotify"), InstalledApps.list(app).map { it.label })
        assertTrue(InstalledApps.launch(app, "com.spotify.music"))
        // The started intent names the Main component that install registered.
        assertEquals(ComponentName("com.spotify.music", "com.spotify.music.Main"), shadowOf(app).nextStartedActivity.component)
        // An uninstalled package gives false rather than throwing.
        assertFalse(InstalledApps.launch(app, "com.example.missing"))
    }

    @Test fun navAppsFoundAndOpenedOnTheRightHalfOrWithARoute() {
        install("com.google.android.apps.maps", "Google Maps")
        install("com.yandex.yandexmaps", "Yandex Maps")
        install("com.spotify.music", "Spotify")
        // The music package also has a launcher activity but is left out, so only known navigation
        // packages are listed.
        assertEquals(listOf("Google Maps", "Yandex Maps"), NavApps.installed(app).map { it.label })
        assertTrue(NavApps.launch(app, "com.yandex.yandexmaps", halfScreen = true))
        // halfScreen = true adds FLAG_ACTIVITY_LAUNCH_ADJACENT, which asks the system to open the
        // app beside the current one.
        assertNotEquals(0, shadowOf(app).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
        assertTrue(NavApps.launchNavigation(app, "com.google.android.apps.maps", "Kadıköy"))
        val route = shadowOf(app).nextStartedActivity
        // The destination is percent-encoded as UTF-8 (ı gives %C4%B1, ö gives %C3%B6), and the
        // intent is pinned to the maps package.
        assertEquals("google.navigation:q=Kad%C4%B1k%C3%B6y" to "com.google.android.apps.maps", route.data.toString() to route.`package`)
    }

    @Test fun speedIsReportedInKmhOnlyWithLocationPermission() {
        assertFalse(SpeedMonitor(app).start { })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val speeds = mutableListOf<Float>()
        val monitor = SpeedMonitor(app)
        assertTrue(monitor.start { speeds += it })
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        fun drive(metersPerSecond: Float?) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                time = System.currentTimeMillis()
                metersPerSecond?.let { speed = it }
            })
            // Idling the main looper delivers the queued update to the listener before the next
            // fix.
            shadowOf(Looper.getMainLooper()).idle()
        }
        drive(25f)
        drive(null) // a fix without speed says nothing
        monitor.stop()
        drive(5f)
        // Only the first fix is reported, since 25 m/s × 3.6 = 90 km/h; the speedless fix and the
        // one after stop add nothing.
        assertEquals(listOf(90f), speeds)
    }
}
