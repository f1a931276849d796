/*
 * Delegates straight to ParallelSearch with the same points, service and origin, adding no time
 * limit itself.
 */
package app.places

import app.geo.LatLng
import app.geo.Poi

internal class TimedSearch(
    private val points: List<Poi>,
    private val service: PlaceService,
    private val origin: LatLng,
) {
    suspend operator fun invoke(): Map<Poi, Double> =
        ParallelSearch(points, service, origin)()
}
