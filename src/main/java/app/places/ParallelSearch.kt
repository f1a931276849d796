/*
 * Runs one SingleSourceLookup per point concurrently on the IO dispatcher and gathers the non-null
 * results into a map from point to value.
 */
package app.places

import app.geo.LatLng
import app.geo.Poi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class ParallelSearch(
    private val points: List<Poi>,
    private val service: PlaceService,
    private val origin: LatLng,
) {
    suspend operator fun invoke(): Map<Poi, Double> =
        coroutineScope {
            // awaitAll keeps input order; null results are dropped, and toMap keeps the last value
            // when a point repeats.
            points.map { poi ->
                @Suppress("UNCHECKED_CAST")
                async(Dispatchers.IO, block = SingleSourceLookup(service, origin, poi, null) as suspend CoroutineScope.() -> Pair<Poi, Double>?)
            }.awaitAll().filterNotNull().toMap()
        }
}
