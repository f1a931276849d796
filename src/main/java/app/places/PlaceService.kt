/*
 * Provides the HTTP calls and annotation steps for place search: a two-point route distance, a
 * POSTed query parsed by OverpassQueries, and ranking of nearby points for the current time.
 * selectForNow annotates a pool without search data, and fetchSummary later re-annotates that same
 * pool with values gathered in parallel for its first eight points, returning null so callers can
 * keep the earlier result.
 */
package app.places

import android.content.Context
import app.geo.LatLng
import app.geo.NearbyPoint
import app.geo.OverpassQueries
import app.geo.PlaceCategory
import app.geo.Poi
import app.geo.StopAnnotator
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.time.LocalDateTime

/**
 * Orchestrates place search.
 */
class PlaceService(
    context: Context,
) {
    /**
     * Read on every access, so each call uses whatever HttpClients.defaultClient holds at that
     * moment.
     */
    private val httpClient get() = HttpClients.defaultClient.value as OkHttpClient
    @JvmField val store = PoiRepository(context)

    fun routeDistance(
        from: LatLng,
        to: LatLng,
    ): Double? {
        val url = routeUrl("geojson", null, listOf(from, to))
        val request =
            Request.Builder()
                .url(url)
                .header("User-Agent", "wahoo-share/0.1 (personal Android app)")
                .build()
        // execute() blocks the calling thread; a non-success status or missing body gives null,
        // while network errors from execute() still propagate.
        return httpClient.newCall(request).execute().use { r ->
            if (!r.isSuccessful) return null
            val resp = r.body?.string() ?: return null
            parseDistance(resp)
        }
    }

    fun queryElements(
        endpoint: String,
        query: String,
        category: PlaceCategory,
    ): List<Poi>? {
        val request =
            Request.Builder()
                .url(endpoint)
                .header("User-Agent", "wahoo-share/0.1 (personal Android app)")
                .post(FormBody.Builder().add("data", query).build())
                .build()
        return httpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val body = resp.body?.string() ?: return null
            OverpassQueries.parsePlaces(body, category)
        }
    }

    fun selectForNow(
        list: List<NearbyPoint>,
        distance: Double?,
        count: Int,
        source: String,
    ): PoolResult {
        val now = LocalDateTime.now()
        // Month, ISO weekday (Monday is 1) and minute of day feed the annotation, e.g. 14:30 gives
        // 870; the empty map means no search results yet.
        val annotated =
            StopAnnotator.annotateStops(
                list,
                distance,
                now.monthValue,
                emptyMap(),
                now.dayOfWeek.value,
                now.hour * 60 + now.minute,
            )
        // The first count entries are the picks; the full annotated list is kept as the pool so
        // fetchSummary can re-annotate it.
        return PoolResult(annotated.take(count), annotated, source)
    }

    /**
     * Re-annotates [pool] with search results for its first eight places;
     * null when none arrive within seven seconds.
     */
    suspend fun fetchSummary(
        origin: LatLng,
        distance: Double?,
        pool: PoolResult,
        count: Int,
    ): PoolResult? {
        val top = pool.pool.take(8).map { it.point }
        // A timeout yields the same empty map as a search that found nothing, and both make the
        // method return null.
        val cached =
            withTimeoutOrNull(7_000L) {
                TimedSearch(top, this@PlaceService, origin)()
            } ?: emptyMap()
        if (cached.isEmpty()) return null
        val now = LocalDateTime.now()
        val annotated =
            StopAnnotator.annotateStops(
                pool.pool,
                distance,
                now.monthValue,
                cached,
                now.dayOfWeek.value,
                now.hour * 60 + now.minute,
            )
        val source = "${pool.source} · by bike"
        return PoolResult(annotated.take(count), annotated, source)
    }
}
