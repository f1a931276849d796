package app.location

import android.location.Location
import kotlinx.coroutines.tasks.await

/** Reads the fused location client's last known location. */
class LastLocationRetryJob(private val repository: LocationSource) {
    suspend fun run(): Location? {
        // This is the same read as LastLocationJob, and it is null when no fix is held.
        val task = repository.lazyLocator.value.lastLocation
        return task.await()
    }
}
