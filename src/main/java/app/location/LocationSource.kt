/*
 * Gets the device position from the fused location provider and returns null when neither location
 * permission is granted. fetchLocation first reads the cached last fix with a two-second limit and
 * accepts it only if it is fresh and accurate enough. Otherwise it requests a high-accuracy
 * current fix for up to ten seconds, and falls back to the cached fix if that is recent enough.
 * getLastKnownLatLng uses only the cached fix and allows it to be older. Both lookups share one
 * provider client, which is created on first use.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.SystemClock
import app.geo.LatLng
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class LocationSource(private val context: Context) {

    /**
     * The client is built on the first access to value and is then reused by both private lookups.
     */
    val lazyLocator = lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Returns a location fix or null. Needs ACCESS_FINE_LOCATION (or COARSE).
     */
    suspend fun fetchLocation(): LocationFix? {
        if (!hasLocationPermission()) {
            return null
        }

        // Prefer a reasonably fresh, accurate last fix.
        val last = runCatching { withTimeout(2_000L) { getLastLocation() } }.getOrNull()
        // For example, a fix that is 30 s old with 40 m accuracy is returned at once, while a 30 s
        // old fix with 150 m accuracy moves on to a fresh request.
        if (last != null && locationAgeMillis(last) <= FRESH_LAST_FIX_WINDOW_MS && last.accuracy <= ACCURACY_TARGET_M) {
            return last.toFix()
        }

        // The token is cancelled once the request is over, whatever its outcome.
        val cancellationSource = CancellationTokenSource()
        val fresh = runCatching { withTimeout(FIX_TIMEOUT_MS) { getCurrentLocation(cancellationSource) } }.getOrNull()
        // Cancelling here also stops a provider request that was still running when the timeout
        // gave up on it.
        cancellationSource.cancel()
        if (fresh != null) {
            return fresh.toFix()
        }

        // This reuses the cached fix read above: one 10 minutes old is returned, and one 20
        // minutes old gives null.
        return last
            ?.takeIf { locationAgeMillis(it) <= STALE_FALLBACK_WINDOW_MS }
            ?.toFix()
    }

    /** Returns true if at least one location permission is currently granted. */
    fun hasLocationPermission(): Boolean {
        return PERMISSIONS.any { permission ->
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    suspend fun getLastKnownLatLng(): LatLng? {
        if (!hasLocationPermission()) {
            return null
        }
        val last = runCatching { withTimeout(2_000L) { getLastLocation() } }.getOrNull()
            ?: return null
        if (locationAgeMillis(last) > MAX_FALLBACK_AGE_MS) {
            return null
        }
        return LatLng(last.latitude, last.longitude)
    }

    @SuppressLint("MissingPermission")
    private suspend fun getCurrentLocation(source: CancellationTokenSource): Location? = suspendCancellableCoroutine { cont ->
        val locator = lazyLocator.value
        locator.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, source.token)
            .addOnSuccessListener { loc -> cont.resume(loc, onCancellation = { source.cancel() }) }
            .addOnFailureListener { cont.resume(null) { source.cancel() } }
        // When withTimeout cancels this coroutine, the token is cancelled so the provider stops
        // working on the request. A provider failure resumes with null rather than throwing.
        cont.invokeOnCancellation { source.cancel() }
    }

    @SuppressLint("MissingPermission")
    private suspend fun getLastLocation(): Location? = suspendCancellableCoroutine { cont ->
        lazyLocator.value.lastLocation
            .addOnSuccessListener { loc -> cont.resume(loc) }
            .addOnFailureListener { cont.resume(null) }
    }

    private fun Location.toFix(): LocationFix {
        // Location speed is in metres per second, so below 2 m/s the bearing is dropped and the
        // heading is null.
        val heading = if (hasBearing() && hasSpeed() && speed >= 2f) bearing.toDouble() else null
        return LocationFix(
            LatLng(latitude, longitude),
            heading
        )
    }

    private fun locationAgeMillis(location: Location): Long {
        // Both values come from the elapsed-realtime clock. A 90_000_000_000 ns difference gives
        // 90_000 ms, and a fix stamped later than now is clamped to 0.
        val elapsedNanos = SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos
        return max(elapsedNanos / 1_000_000L, 0L)
    }

    companion object {
        @JvmField
        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        /**
         * The freshness, fallback and getLastKnownLatLng age limits are in milliseconds, and the
         * accuracy target is in metres.
         */
        private const val FIX_TIMEOUT_MS = 10_000L
        private const val FRESH_LAST_FIX_WINDOW_MS = 60_000L
        private const val STALE_FALLBACK_WINDOW_MS = 15 * 60_000L
        private const val MAX_FALLBACK_AGE_MS = 60 * 60_000L
        private const val ACCURACY_TARGET_M = 100f
    }
}
