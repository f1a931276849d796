/*
 * Builds a GeoBias from the last known position and the ISO codes of every listed region.
 */
package app.location

import android.content.Context
import app.geo.GeoBias
import app.places.PoiRepository

class LoadCategoriesJob(private val context: Context) : suspend () -> GeoBias {
    suspend fun run(): GeoBias {
        val fix = LocationSource(context).getLastKnownLatLng()
        val regions = PoiRepository(context).listRegions().map { it.region.iso }
        return GeoBias(regions, fix)
    }

    /**
     * Lets callers invoke the job as a plain suspend function returning the same bias.
     */
    override suspend fun invoke(): GeoBias = run()
}
