@file:JvmName("BRouter")

package app.places

import app.geo.LatLng
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.Locale

private const val BROUTER_URL = "https://brouter.de/brouter"
private const val BIKE_PROFILE = "trekking"

/** BRouter request for a bike route through [points] in [format] ("gpx" or "geojson"), named [name] when given. */
fun routeUrl(format: String, name: String?, points: List<LatLng>): String =
    BROUTER_URL.toHttpUrl().newBuilder()
        .addQueryParameter("lonlats", points.joinToString("|") { String.format(Locale.US, "%.6f,%.6f", it.longitude, it.latitude) })
        .addQueryParameter("profile", BIKE_PROFILE)
        .addQueryParameter("alternativeidx", "0")
        .addQueryParameter("format", format)
        .apply { if (name != null) addQueryParameter("trackname", name) }
        .build()
        .toString()

/** The route length in metres from a BRouter GeoJSON answer, or null when it has none. */
fun parseDistance(geojson: String): Double? =
    Json.parseToJsonElement(geojson).jsonObject["features"]?.jsonArray?.firstOrNull()
        ?.jsonObject?.get("properties")?.jsonObject?.get("track-length")?.jsonPrimitive?.content?.toDoubleOrNull()
