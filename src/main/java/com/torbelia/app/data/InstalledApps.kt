/*
 * Wraps the package manager to list apps that have a launcher activity, start one by package name
 * and load its icon. Starting an app turns a failure into false, and loading an icon turns one
 * into null.
 */
package com.torbelia.app.data

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

/** Başlatıcıda gösterilebilecek kurulu uygulamalar. */
object InstalledApps {

    /** Ana ekrandan açılabilen uygulamalar, etikete göre sıralı; uygulamanın kendisi hariç. */
    fun list(context: Context): List<AppEntry> {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // A package with several launcher activities appears once, under its first entry's label,
        // and sorting on the lowercase label makes the order ignore case.
        return pm.queryIntentActivities(intent, 0)
            .map { AppEntry(it.activityInfo.packageName, it.loadLabel(pm).toString()) }
            .filter { it.packageName != context.packageName }
            .distinctBy { it.packageName }
            .sortedBy { it.label.lowercase() }
    }

    /** Uygulamayı başlatır; açılamazsa (kurulu değil, başlatıcısı yok) false döner. */
    fun launch(context: Context, packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        return runCatching {
            // NEW_TASK lets this start an activity from a context that is not an activity, which
            // Android otherwise refuses.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        }.getOrDefault(false)
    }

    /**
     * Any failure, such as the package not being installed, gives null instead of an exception.
     */
    fun icon(context: Context, packageName: String): Drawable? =
        runCatching { context.packageManager.getApplicationIcon(packageName) }.getOrNull()
}
