/*
 * Reports GPS speed to one callback, which start sets and stop clears. start checks the fine
 * location permission, stores the callback and then registers the shared listener. The listener
 * passes on only those fixes that carry a speed.
 */
package com.torbelia.app.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat

/** GPS hızını km/s olarak bildirir. İzin ya da sağlayıcı yoksa start false döner. */
class SpeedMonitor(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Location speed is in metres per second, and multiplying by 3.6 gives km/h; for example, 10
     * m/s becomes 36 km/h.
     */
    private val listener = LocationListener { location: Location ->
        if (location.hasSpeed()) onSpeed?.invoke(location.speed * 3.6f)
    }
    private var onSpeed: ((Float) -> Unit)? = null

    @SuppressLint("MissingPermission")
    fun start(onSpeed: (Float) -> Unit): Boolean {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) return false
        this.onSpeed = onSpeed
        return runCatching {
            // Asks for at most one update per 1000 ms with no minimum distance, delivered on the
            // main thread; if the call throws, start returns false.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
            true
        }.getOrDefault(false)
    }

    fun stop() {
        // Any exception from unregistering is ignored, and the callback is dropped either way.
        runCatching { locationManager.removeUpdates(listener) }
        onSpeed = null
    }
}
