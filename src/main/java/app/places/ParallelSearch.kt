package app.places

import app.geo.LatLng
import app.geo.Poi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class ParallelSearch(
    private val points: List<Poi>,
    private val service: PlaceService,
    private val origin: LatLng,
) {
    /**
     * Each point gets its own IO coroutine. Points without a result are left out, and a repeated
     * id keeps the last value.
     */
    suspend operator fun invoke(): Map<String, PlaceResult> =
        coroutineScope {
            points.map { poi ->
                async(Dispatchers.IO) {
                    lookupPoi(service, origin, poi)?.let { poi.id to it }
                }
            }.awaitAll().filterNotNull().toMap()
        }
}
