/*
 * Lists which navigation apps from a fixed set are installed and starts them, either through their
 * launch intent or through a routing URI. launchNavigation sends any app without a known routing
 * scheme to launch, and launch takes its half-screen size from displayMetrics. Start failures come
 * back as false, not exceptions.
 */
package com.torbelia.app.data

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.util.DisplayMetrics
import android.view.WindowManager

/** Seçili (yol tarifi) navigasyon uygulamaları ve yarı-ekran başlatma yardımcıları. */
object NavApps {

    /** Bilinen navigasyon uygulamaları. */
    private val known = listOf(
        NavApp("com.google.android.apps.maps", "Google Maps"),
        NavApp("ru.yandex.yandexnavi", "Yandex Navigasyon"),
        NavApp("com.yandex.yandexmaps", "Yandex Maps"),
    )

    /** Cihazda kurulu olanları döner. */
    fun installed(context: Context): List<NavApp> = known.filter { app ->
        runCatching {
            // A package counts as installed only if it has a launch intent; any exception from the
            // lookup also counts as not installed.
            context.packageManager.getLaunchIntentForPackage(app.packageName) != null
        }.getOrDefault(false)
    }

    /**
     * Bir uygulamayı başlatır. [halfScreen] ise ekranın sağ yarısında (yan yana) açar.
     */
    fun launch(context: Context, packageName: String, halfScreen: Boolean): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        // NEW_TASK lets a non-Activity context start the app; the adjacent flag asks for the
        // window beside the current task.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or (if (halfScreen) Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT else 0),
        )
        // Bounds cover the right half of the real display, e.g. 1080x2400 gives Rect(540, 0, 1080,
        // 2400); if building the options throws, options is null and the app starts without
        // bounds.
        val options = if (halfScreen) {
            runCatching {
                val m = displayMetrics(context)
                ActivityOptions.makeBasic()
                    .setLaunchBounds(Rect(m.widthPixels / 2, 0, m.widthPixels, m.heightPixels))
                    .toBundle()
            }.getOrNull()
        } else {
            null
        }
        // True only when startActivity returns without throwing.
        return runCatching {
            if (options != null) context.startActivity(intent, options) else context.startActivity(intent)
            true
        }.getOrDefault(false)
    }

    /**
     * Bir uygulamayı [destination]'a yol tarifiyle açar. Maps ve Yandex Navi kendi URI şemasıyla
     * açılır; diğer uygulamalarda doğrudan uygulamayı başlatmaya düşer.
     */
    fun launchNavigation(context: Context, packageName: String, destination: String?): Boolean {
        // Google Maps gets the URL-encoded destination, or an empty query when it is null; the
        // Yandex Navi URI carries no destination; any other package starts full screen without a
        // route.
        val uri = when (packageName) {
            "com.google.android.apps.maps" ->
                Uri.parse("google.navigation:q=${Uri.encode(destination ?: "")}")
            "ru.yandex.yandexnavi" ->
                Uri.parse("yandexnavi://build_route_on_map")
            else -> return launch(context, packageName, false)
        }
        // setPackage limits resolution to the chosen app, so no other app can pick up the URI.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return runCatching {
            context.startActivity(intent)
            true
        }.getOrDefault(false)
    }

    private fun displayMetrics(context: Context): DisplayMetrics {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val m = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealMetrics(m)
        return m
    }
}
