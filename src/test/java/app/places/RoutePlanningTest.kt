/*
 * Checks that RoutePlanner reads GPX track points whatever the order of the lat and lon
 * attributes, and that each planned route is written under the cache's routes directory with no
 * earlier file left beside it.
 */
package app.places

import app.geo.LatLng
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RoutePlanningTest {
    /**
     * The interceptor answers every request itself with 200 and the given GPX and never calls
     * proceed, so no network is used.
     */
    private fun plannerAnswering(gpx: String) = RoutePlanner(RuntimeEnvironment.getApplication(), OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(gpx.toResponseBody("application/xml".toMediaType())).build()
    }.build())

    @Test
    fun trackPointsAreReadInEitherAttributeOrderAndTheFileReplacesTheLastRoute() {
        val stops = listOf(LatLng(52.0, 5.0), LatLng(52.1, 5.1))
        // Here lon comes before lat, yet the track still holds LatLng(lat, lon), so 52.0, 5.0 and
        // not 5.0, 52.0.
        val first = runBlocking { plannerAnswering("<gpx><trkpt lon=\"5.0\" lat=\"52.0\"/><trkpt lon=\"5.1\" lat=\"52.1\"/></gpx>").route(stops, "  Old route ") }
        assertEquals(listOf(LatLng(52.0, 5.0), LatLng(52.1, 5.1)), first.summary.track)
        val second = runBlocking { plannerAnswering("<gpx><trkpt lat=\"52.0\" lon=\"5.0\"/><trkpt lat=\"52.2\" lon=\"5.2\"/></gpx>").route(stops, "") }
        assertEquals(listOf(LatLng(52.0, 5.0), LatLng(52.2, 5.2)), second.summary.track)
        // An empty name gives the file name route, and after the second call the directory holds
        // only that file.
        assertEquals(File(RuntimeEnvironment.getApplication().cacheDir, "routes/route"), second.file)
        assertEquals(listOf("route"), second.file.parentFile!!.list()!!.toList())
    }
}
