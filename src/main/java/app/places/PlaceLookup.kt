package app.places

import app.geo.GeoBias
import app.geo.LatLng
import app.geo.Scope
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale

/**
 * Forward geocoding through the OpenStreetMap Nominatim search endpoint
 * with `format=jsonv2&limit=1`. Every query variant of the input is tried in
 * each scope, from the narrowest to worldwide, with a pause between requests;
 * the first hit wins.
 */
internal class PlaceLookup(
    private val client: OkHttpClient,
    private val options: GeoBias,
) {

    /** Returns the first geolocated match for [input], or null when nothing resolves. */
    suspend fun lookup(input: String): PlaceMatch? {
        // At most two queries: all comma or line separated parts, then all but the first.
        val tokens = input
            .split(',', '\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        // Up to two queries: the whole input, then the input without its first part. For "Main St
        // 5, Springfield, US" that gives "Main St 5, Springfield, US" and "Springfield, US". Blank
        // input gives no queries, so the lookup returns null without any request.
        val candidates = (0 until minOf(tokens.size, 2)).map { tokens.drop(it).joinToString(", ") }

        // Scopes from narrowest to widest: around the bias point, the user's countries, worldwide.
        val scopes = mutableListOf<Scope>()
        // The box spans 1.5° of longitude by 0.9° of latitude, in lon/lat order. For the point
        // 48.0, 11.0 that is "10.2500,48.4500,11.7500,47.5500". Locale.US keeps the decimal point
        // a dot. "bounded" limits results to the box.
        options.near?.let { pos ->
            scopes += Scope(
                "nearby",
                mapOf(
                    "viewbox" to String.format(Locale.US,
                        "%.4f,%.4f,%.4f,%.4f",
                        pos.longitude - 0.75, pos.latitude + 0.45, pos.longitude + 0.75, pos.latitude - 0.45,
                    ),
                    "bounded" to "1",
                ),
            )
        }
        if (options.countries.isNotEmpty()) {
            val joined = options.countries.joinToString(",") { it.lowercase() }
            scopes.add(Scope("your countries", mapOf("countrycodes" to joined)))
        }
        scopes.add(Scope("worldwide", emptyMap()))

        // Only the very first request skips the pause, so three scopes and two queries make up to
        // six calls with five one-second waits.
        var firstCall = true
        for (scope in scopes) {
            for (query in candidates) {
                // Space out consecutive requests to the public endpoint.
                if (!firstCall) delay(1_000L)
                firstCall = false
                // The first hit ends the search and is tagged with the name of the scope it came
                // from.
                search(query, scope.params)?.let { return PlaceMatch(it.first, it.second, scope.name) }
            }
        }
        return null
    }

    /** A resolved point (lat/lng) for one forward-geocode query, or null. One HTTP call. */
    private suspend fun search(query: String, scope: Map<String, String>): Pair<LatLng, String?>? {
        scope.entries.fold(
            GEOCODE_URL
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter("format", "jsonv2")
                .addQueryParameter("limit", "1")
                .addQueryParameter("q", query)
        ) { params, (k, v) ->
            params.addQueryParameter(k, v)
        }
            .build()
            .let { url ->
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "wahoo-share/0.1 (personal Android app)")
                    .build()
                return client.newCall(request).execute().use { resp ->
                    val body = if (resp.isSuccessful) resp.body?.string() else null
                    // A failed status or missing body counts as no hit, so the loop goes on to the
                    // next query.
                    if (body == null) null else parseMatch(body)
                }
            }
    }

    private fun parseMatch(json: String): Pair<LatLng, String?>? {
        // An empty array means no match; a body that is not a JSON array throws instead.
        val first = Json.parseToJsonElement(json).jsonArray.firstOrNull()?.jsonObject ?: return null
        // "content" reads quoted and bare numbers alike; text that is not a number rejects the
        // hit.
        val lat = first["lat"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return null
        val lng = first["lon"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return null
        val position = LatLng(lat, lng)
        // A point that fails isValid is dropped; the label is null when display_name is absent.
        return position
            .takeIf { it.isValid() }
            ?.let { it to first["display_name"]?.jsonPrimitive?.content }
    }

    companion object {
        private const val GEOCODE_URL: String = "https://nominatim.openstreetmap.org/search"
    }
}
