package uts.sdk.modules.xtfAmap

import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The device for the location tests and the example: one GPS fix at 39.9, 116.4, with the
 * satellites that saw it when satellitesInView, then time for the SDK's own thread and the main
 * looper.
 */
fun feedGpsFix(locationManager: LocationManager, satellitesInView: Boolean = true) {
    val satellites = GnssStatus.Builder()
    for (svid in 1..8) {
        satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f)
    }
    if (satellitesInView) shadowOf(locationManager).simulateGnssStatus(satellites.build())
    shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 39.9
        longitude = 116.4
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        extras = Bundle().apply { putInt("satellites", 8) }
    })
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
