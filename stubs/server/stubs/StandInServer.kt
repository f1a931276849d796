// Stand-in for the outside services the app calls, on loopback: Overpass (points of interest,
// evaluated over stubs/data/osm.json), Nominatim (search over stubs/data/places.json), BRouter
// (straight-leg routes through the given points) and link shorteners (redirects from
// stubs/data/redirects.json); distances are the app's own LatLng.distanceMeters. The app reaches it through the system property
// wahooshare.endpoint, which makes its HTTP clients send every request here with the original
// host in the header X-Original-Host.
package stubs

import app.geo.LatLng
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

class StandInServer(dataDir: File = File("stubs/data")) : AutoCloseable {
    private val osm = Json.parseToJsonElement(File(dataDir, "osm.json").readText()).jsonObject
    private val places = Json.parseToJsonElement(File(dataDir, "places.json").readText()).jsonArray
    private val redirects = Json.parseToJsonElement(File(dataDir, "redirects.json").readText()).jsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to put in the wahooshare.endpoint property. */
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                answer(exchange, 500, "text/plain", e.toString())
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("X-Original-Host").orEmpty()
        val query = params(exchange.requestURI.rawQuery)
        when {
            "overpass" in host || host == "maps.mail.ru" -> {
                val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                answer(exchange, 200, "application/json", overpass(form["data"].orEmpty()))
            }
            host.startsWith("nominatim.") -> answer(exchange, 200, "application/json", nominatim(query))
            host.startsWith("brouter.") -> answer(exchange, 200, "application/xml", brouter(query))
            else -> {
                // An unlisted host and path gets a 404 here, whatever the real shortener or site
                // would answer.
                val target = redirects[host + exchange.requestURI.rawPath]?.jsonPrimitive?.content
                if (target == null) {
                    answer(exchange, 404, "text/plain", "not found")
                } else {
                    exchange.responseHeaders.add("Location", target)
                    answer(exchange, 302, "text/plain", "")
                }
            }
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    // Each clause "nwr[\"k\"=\"v\"]...(area.country)" or "...(around:R,lat,lon)" selects the
    // elements with all its tags inside the country or the circle; the answer is their union.
    private fun overpass(query: String): String {
        val country = Regex("area\\[\"ISO3166-1\"=\"([A-Z]{2})\"]").find(query)?.groupValues?.get(1)
        // Only statements of this shape are read; any other Overpass QL in the query is skipped
        // without error instead of evaluated.
        val clause = Regex("(node|way|relation|nwr)((?:\\[\"[^\"]+\"=\"[^\"]+\"])+)\\((area\\.country|around:([\\d.]+),(-?[\\d.]+),(-?[\\d.]+))\\);")
        val elements = osm["elements"]!!.jsonArray.map { it.jsonObject }
        val selected = LinkedHashSet<JsonObject>()
        for (match in clause.findAll(query)) {
            val (kind, tagText, area, radius, lat, lon) = match.destructured
            val tags = Regex("\\[\"([^\"]+)\"=\"([^\"]+)\"]").findAll(tagText).map { it.groupValues[1] to it.groupValues[2] }.toList()
            selected += elements.filter { element ->
                val type = element["type"]!!.jsonPrimitive.content
                val elementTags = element["tags"]?.jsonObject.orEmpty()
                (kind == "nwr" || kind == type) &&
                    tags.all { (k, v) -> elementTags[k]?.jsonPrimitive?.content == v } &&
                    if (area == "area.country") {
                        // Country membership comes from a country field on each element, not from
                        // boundary geometry as in Overpass.
                        element["country"]?.jsonPrimitive?.content == country
                    } else {
                        // A way or relation counts by its center point and is kept only if that
                        // point lies within the radius; Overpass keeps it when any part of its
                        // geometry does.
                        LatLng(lat.toDouble(), lon.toDouble()).distanceMeters(position(element)) <= radius.toDouble()
                    }
            }
        }
        return buildJsonObject {
            put("version", 0.6)
            put("osm3s", buildJsonObject { put("timestamp_osm_base", osm["timestamp"]!!.jsonPrimitive.content) })
            put("elements", JsonArray(selected.map { element -> JsonObject(element.filterKeys { it != "country" }) }))
        }.toString()
    }

    private fun position(element: JsonObject): LatLng {
        val point = element["center"]?.jsonObject ?: element
        return LatLng(point["lat"]!!.jsonPrimitive.double, point["lon"]!!.jsonPrimitive.double)
    }

    // Places whose name appears in the query, inside the viewbox when bounded and in the listed
    // countries when countrycodes is given.
    private fun nominatim(query: Map<String, String>): String {
        val text = query["q"].orEmpty().lowercase(Locale.ROOT)
        val box = query["viewbox"]?.split(',')?.map { it.toDouble() }
        val countries = query["countrycodes"]?.split(',')?.toSet()
        val found = places.map { it.jsonObject }.filter { place ->
            val lat = place["lat"]!!.jsonPrimitive.double
            val lon = place["lon"]!!.jsonPrimitive.double
            // A place matches when its whole name occurs in q, and hits keep the file's order
            // rather than Nominatim's ranking.
            place["name"]!!.jsonPrimitive.content.lowercase(Locale.ROOT) in text &&
                (box == null || query["bounded"] != "1" ||
                    (lon in minOf(box[0], box[2])..maxOf(box[0], box[2]) && lat in minOf(box[1], box[3])..maxOf(box[1], box[3]))) &&
                (countries == null || place["country_code"]!!.jsonPrimitive.content in countries)
        }.take(query["limit"]?.toIntOrNull() ?: 10)
        return buildJsonArray {
            for (place in found) add(buildJsonObject {
                put("lat", place["lat"]!!.jsonPrimitive.content)
                put("lon", place["lon"]!!.jsonPrimitive.content)
                put("display_name", place["display_name"]!!.jsonPrimitive.content)
            })
        }.toString()
    }

    // A route of straight legs through the points, a track point about every 100 m; GPX unless
    // GeoJSON is asked for.
    private fun brouter(query: Map<String, String>): String {
        val stops = query["lonlats"].orEmpty().split('|').map { pair -> pair.split(',').map { it.toDouble() } }
        val track = mutableListOf(stops.first())
        var length = 0.0
        for ((from, to) in stops.zipWithNext()) {
            val leg = LatLng(from[1], from[0]).distanceMeters(LatLng(to[1], to[0]))
            length += leg
            val steps = maxOf(1, (leg / 100).toInt())
            for (i in 1..steps) track += listOf(from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps)
        }
        val metres = length.toInt()
        // Time assumes a fixed 5 m/s and ascend and energy stay 0, whatever profile is asked for;
        // a 93 m route takes 18 s.
        val seconds = (length / 5.0).toInt()
        if (query["format"] == "geojson") {
            return buildJsonObject {
                put("type", "FeatureCollection")
                put("features", buildJsonArray {
                    add(buildJsonObject {
                        put("type", "Feature")
                        put("properties", buildJsonObject { put("track-length", metres.toString()); put("total-time", seconds.toString()) })
                        put("geometry", buildJsonObject {
                            put("type", "LineString")
                            put("coordinates", JsonArray(track.map { p -> JsonArray(p.map { JsonPrimitive(it) }) }))
                        })
                    })
                })
            }.toString()
        }
        val points = track.joinToString("\n") { String.format(Locale.US, "   <trkpt lon=\"%.6f\" lat=\"%.6f\"><ele>0</ele></trkpt>", it[0], it[1]) }
        return """<?xml version="1.0" encoding="UTF-8"?>
<!-- track-length = $metres filtered ascend = 0 plain-ascend = 0 cost=$metres energy=0.0kwh time=${seconds / 3600}h ${seconds / 60 % 60}m ${seconds % 60}s -->
<gpx xmlns="http://www.topografix.com/GPX/1/1" creator="BRouter stand-in" version="1.1">
 <trk>
  <name>${query["trackname"].orEmpty()}</name>
  <trkseg>
$points
  </trkseg>
 </trk>
</gpx>
"""
    }

}

/** The one stand-in server of this JVM, started on first use, with the app's endpoint setting pointing at it. */
object StandIns {
    val endpoint: String by lazy {
        StandInServer().endpoint.also { System.setProperty(factories.ClientFactory.ENDPOINT_PROPERTY, it) }
    }
}
