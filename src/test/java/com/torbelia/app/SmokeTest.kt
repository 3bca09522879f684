package com.torbelia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun splashThenRole() {
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Bu ekran nerede kullanılacak?")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sürücü ekranı").assertExists()
    }
}
