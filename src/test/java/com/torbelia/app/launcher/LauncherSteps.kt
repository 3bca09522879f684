package com.torbelia.app.launcher

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torbelia.app.MainActivity
import org.robolectric.Shadows.shadowOf

// Launcher test steps: fake installed apps, stored role, start past the splash, taps and lookups.
val app: Application get() = ApplicationProvider.getApplicationContext()

fun installApp(pkg: String, label: String) {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    val comp = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(comp).nonLocalizedLabel = label
    pm.addIntentFilterForActivity(comp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

fun storeRole(role: String) =
    app.getSharedPreferences("torbelia_launcher", 0).edit().putString("role", role).commit()

fun ComposeTestRule.waitText(text: String) =
    waitUntil(5000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts MainActivity; [closeLaunched] closes it after the test. */
fun start(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

/** Starts MainActivity and waits until the launcher's tiles show. */
fun ComposeTestRule.launch(): ActivityScenario<MainActivity> = start().also { waitText("Medya") }

/** Closes what [launch] started, so no composition outlives its test. */
fun closeLaunched() {
    launched.forEach { it.close() }
    launched.clear()
}

/** Clicks a text, scrolling it into view first when it sits in a scrolling parent. */
fun ComposeTestRule.tap(text: String) = onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

fun ActivityScenario<MainActivity>.started(): Intent? {
    var intent: Intent? = null
    onActivity { intent = shadowOf(it).nextStartedActivity }
    return intent
}

fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

fun View.webView(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).webView() }
    else -> null
}
