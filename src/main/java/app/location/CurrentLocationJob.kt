package app.location

import android.location.Location
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await

/**
 * Requests a single high-accuracy location fix, accepting a cached fix
 * that is at most ten seconds old.
 */
class CurrentLocationJob(
    /** The location source whose fused location client is queried. */
    private val repository: LocationSource,

    /** The cancellation token source shared with getCurrentLocation. */
    private val request: CancellationTokenSource,
) {

    /** Execute getCurrentLocation on the repository's FusedLocationProviderClient. */
    suspend fun run(): Location? {
        // High accuracy is requested, but a fix up to 10 s old may be returned instead of a fresh
        // reading.
        val locationRequest = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(10_000L)
            .build()
        val task = repository.lazyLocator.value.getCurrentLocation(locationRequest, request.token)
        // The result is null when no location could be determined. Cancelling the shared token
        // makes await throw.
        return task.await()
    }
}
