/*
 * Launches the app once under Robolectric with the stub server up, optionally storing a role
 * preference first. It then prints every on-screen text to stdout and writes a PNG of the window
 * to target/screenshot.png.
 */
package com.torbelia.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.torbelia.stubs.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: runs MainActivity under Robolectric with the stub server up, waits past the
 * splash, prints the texts on screen and writes target/screenshot.png. Not a test (surefire skips
 * it unless named): `mvn test -Dtest=StartApp [-Drole=passenger|driver]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
class StartApp {
    /**
     * This block is declared before the rule, so it runs first. commit writes the role
     * synchronously, so the preference is stored before the activity starts.
     */
    init {
        StubServer.start()
        System.getProperty("role")?.let { role ->
            ApplicationProvider.getApplicationContext<Context>()
                .getSharedPreferences("torbelia_launcher", Context.MODE_PRIVATE).edit().putString("role", role).commit()
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Moves the Compose test clock 3 s ahead, past the splash, before the texts are read.
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()
        // The unmerged tree yields each Text node separately instead of their merged parents.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("--- TorbeLia on screen ---")
        texts.forEach(::println)
        val view = rule.activity.window.decorView
        // NATIVE graphics mode makes view.draw produce real pixels. PNG is lossless, so the
        // quality value of 100 is ignored.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- screenshot: target/screenshot.png ---")
    }
}
