package app.places

import android.content.Context
import app.geo.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** Plans bike routes through BRouter and keeps the last one as a GPX file in the cache folder routes/. */
class RoutePlanner(@JvmField val context: Context, @JvmField val client: OkHttpClient) {

    /** The route through [stops] (two at least), saved under a file name made from [name]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun route(stops: List<LatLng>, name: String): PlannedRegion =
        withContext(Dispatchers.IO, RouteCalculation(stops, name, this, null) as suspend CoroutineScope.() -> PlannedRegion)
}
