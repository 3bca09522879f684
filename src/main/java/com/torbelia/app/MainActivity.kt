/*
 * Starts the app inside the theme, showing the splash until its callback fires and then the main
 * app. The five media keys listed below are taken out of normal key handling and handed to
 * MediaKeyRouter.
 */
package com.torbelia.app

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.torbelia.app.ui.MediaKeyRouter
import com.torbelia.app.ui.MindaeonSplash
import com.torbelia.app.ui.TorbeLiaApp
import com.torbelia.app.ui.theme.TorbeLiaTheme

/** Başlatıcı etkinliği: önce açılış ekranı, sonra uygulama. Medya tuşları MediaKeyRouter'a gider. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TorbeLiaTheme {
                // rememberSaveable keeps this flag when the activity is recreated, for example on
                // rotation, so the splash does not play again once it has finished.
                var splashDone by rememberSaveable { mutableStateOf(false) }
                if (splashDone) TorbeLiaApp() else MindaeonSplash { splashDone = true }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode in MEDIA_KEYS) {
            MediaKeyRouter.dispatch(keyCode)
            // Returning true marks the key as handled, so the framework's default handling does
            // not also act on it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private companion object {
        val MEDIA_KEYS = setOf(
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
        )
    }
}
