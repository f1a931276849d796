package app.location

import android.location.Location
import kotlinx.coroutines.tasks.await

/** Reads the fused location client's last known location. */
class LastLocationJob(private val repository: LocationSource) {
    suspend fun run(): Location? {
        // lastLocation is null when the client holds no recorded fix.
        val task = repository.lazyLocator.value.lastLocation
        return task.await()
    }
}
