/*
 * Turns Overpass JSON into display-ready POIs and builds the queries that fetch them. buildQuery
 * joins each category's filter clauses with a shared suffix and asks Overpass for centers and
 * tags. A response is either parsed directly by parsePlaces or first shrunk by compactResponse to
 * coordinates plus the TAG_KEYS tags. The compacted form keeps the elements/lat/lon/tags shape
 * that parsePlaces reads. sortByDistance then orders parsed points from a given position. TAG_KEYS
 * is the only state shared between the methods.
 */
package app.geo

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Builds the Overpass `[out:json]` queries for the POI overlays, and turns responses into [Poi]s.
 */
object OverpassQueries {

    /** Tags kept when a response is compacted. */
    @JvmField
    val TAG_KEYS = setOf(
        "amenity", "man_made", "shop", "railway", "station", "drinking_water", "access", "disused",
        "disused:amenity", "name", "operator", "brand", "description", "seasonal", "opening_hours",
        "fee", "bottle", "service:bicycle:repair", "toilets",
    )

    /** Parses an Overpass JSON response into [Poi]s of the given [category]. */
    @JvmStatic
    fun parsePlaces(response: String, category: PlaceCategory): List<Poi> {
        val root = Json.parseToJsonElement(response).jsonObject
        // A missing "elements" array gives an empty list. Elements without numeric lat/lon, or
        // whose tags fail the category match, are dropped rather than raising an error.
        return root["elements"]?.jsonArray.orEmpty().mapNotNull { element ->
            val obj = element.jsonObject
            val center = obj["center"]?.jsonObject ?: obj  // `way`/`relation` carry a `center`
            val lat = center["lat"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return@mapNotNull null
            val lon = center["lon"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return@mapNotNull null
            // Tags that are absent or not an object become an empty map. Every tag value must be a
            // primitive, otherwise jsonPrimitive throws.
            val tags = (obj["tags"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()
            if (!category.matches(tags)) return@mapNotNull null
            val coord = LatLng(lat, lon)
            // Skip POIs that are private, disused, or (for water) marked as not drinkable.
            if (tags["access"] in setOf("private", "no")) return@mapNotNull null
            // Any disused:amenity value, even "no", drops the element.
            if (tags["disused"] == "yes" || tags["disused:amenity"] != null) return@mapNotNull null
            if (category == PlaceCategory.WATER && tags["drinking_water"] == "no") return@mapNotNull null
            val label = when (category) {
                PlaceCategory.FUEL -> "Petrol station"
                PlaceCategory.CAFE -> "Café"
                PlaceCategory.GROCERY -> if (tags["shop"] == "convenience") "Convenience store" else "Supermarket"
                PlaceCategory.WATER -> when {
                    tags["amenity"] == "drinking_water" -> "Drinking water"
                    tags["man_made"] == "water_tap" -> "Water tap"
                    tags["amenity"] == "water_point" -> "Water point"
                    tags["amenity"] == "fountain" -> "Fountain"
                    tags["amenity"] == "toilets" -> "Toilets with tap"
                    // Unknown amenities fall back to a readable form of the raw value, e.g.
                    // "shower_point" becomes "Shower point".
                    tags["amenity"] != null -> tags["amenity"]!!.replace('_', ' ')
                        .replaceFirstChar { it.uppercase() }
                    else -> "Water"
                }
                PlaceCategory.TRAIN -> if (tags["railway"] == "halt") "Train stop" else "Train station"
                PlaceCategory.BIKE_SHOP -> "Bike shop"
            }
            val name = when (category) {
                // Water points often lack a name, so operator, brand and description are tried in
                // turn. TRAIN and CAFE use only the name tag.
                PlaceCategory.WATER -> tags["name"] ?: tags["operator"] ?: tags["brand"] ?: tags["description"]
                PlaceCategory.TRAIN, PlaceCategory.CAFE -> tags["name"]
                else -> tags["name"] ?: tags["brand"]
            }
            // Opening hours the parser can't read are shown as text in the detail line.
            val openingHours = tags["opening_hours"]
            val detail = buildList {
                when (tags["seasonal"]) {
                    "yes" -> add("seasonal")
                    "no", null -> Unit
                    else -> add("seasonal: ${tags["seasonal"]}")
                }
                // Hours are added to detail only when OpeningTimes.parse returns null. The raw
                // value is passed to Poi either way.
                if (openingHours != null && OpeningTimes.parse(openingHours) == null) add(openingHours)
                if (tags["fee"] == "yes") add("fee")
                if (tags["access"] == "customers") add("customers only")
                if (tags["bottle"] == "yes") add("bottle refill")
                if (category == PlaceCategory.BIKE_SHOP && tags["service:bicycle:repair"] == "yes") add("repairs")
                if (category == PlaceCategory.FUEL && tags["shop"] in setOf("convenience", "yes", "kiosk")) add("shop")
                if (category in listOf(PlaceCategory.FUEL, PlaceCategory.TRAIN)) {
                    if (tags["toilets"] == "yes") add("toilets")
                    if (category == PlaceCategory.TRAIN && tags["drinking_water"] == "yes") add("water")
                }
            }.joinToString(" · ").ifEmpty { null }
            Poi(
                coord,
                label,
                name?.replace('\t', ' ')?.replace('\n', ' ')?.trim(),
                detail?.replace('\t', ' ')?.replace('\n', ' ')?.trim(),
                tags["seasonal"],
                openingHours,
            )
        }
    }

    /** Points with their distance and bearing from [here], nearest first. */
    @JvmStatic
    fun sortByDistance(points: List<Poi>, here: LatLng): List<NearbyPoint> =
        points.asSequence()
            .map { NearbyPoint(it, here.distanceMeters(it.coords), here.bearingTo(it.coords), false, null, null, null) }
            .sortedBy { it.distanceM }
            .toList()

    /** A `[out:json]` Overpass query combining every category's clauses with [filter]. */
    @JvmStatic
    fun buildQuery(
        filter: String,
        timeoutSeconds: Int,
        prefix: String = "",
        categories: List<PlaceCategory> = PlaceCategory.entries,
    ): String {
        // distinct drops clauses that several categories share. Each remaining clause gets the
        // filter appended and a terminating semicolon, e.g. clause A with filter F becomes "AF;".
        val clauses = categories.flatMap { it.filter }.distinct()
            .joinToString("\n") { clause -> "$clause$filter;" }
        // "out center tags" makes ways and relations report a center point, which both parsers
        // read. The prefix sits on its own line before the union; the empty default leaves a blank
        // line.
        return "[out:json][timeout:$timeoutSeconds];\n$prefix\n(\n$clauses\n);\nout center tags;"
    }

    /** Compacts a response to coordinates and relevant tags; returns the JSON and the element count. */
    @JvmStatic
    fun compactResponse(response: String): Pair<String, Int> {
        val root = Json.parseToJsonElement(response).jsonObject
        // The Overpass base timestamp is copied as "generated" only when present.
        val generated = root["osm3s"]?.jsonObject?.get("timestamp_osm_base")?.jsonPrimitive?.content
        val elements = buildList {
            root["elements"]?.jsonArray.orEmpty().forEach { element ->
                val obj = element.jsonObject
                val center = obj["center"]?.jsonObject ?: obj
                val lat = center["lat"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return@forEach
                val lon = center["lon"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: return@forEach
                val rawTags = obj["tags"] as? JsonObject
                val tags = buildJsonObject {
                    // Only keys in TAG_KEYS survive, with their values copied unchanged. An
                    // element without tags gets an empty tags object.
                    rawTags?.forEach { (key, value) -> if (key in TAG_KEYS) put(key, value) }
                }
                add(buildJsonObject {
                    put("lat", lat)
                    put("lon", lon)
                    put("tags", tags)
                })
            }
        }
        val json = buildJsonObject {
            generated?.let { put("generated", it) }
            put("elements", JsonArray(elements))
        }.toString()
        // The count covers only elements that had usable coordinates, not every element in the
        // input.
        return Pair(json, elements.size)
    }
}
