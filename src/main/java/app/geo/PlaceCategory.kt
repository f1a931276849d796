package app.geo

/**
 * The kinds of nearby points. [key] names the category in intents and is the stem of its
 * `<key>.json` data file; each tag set is one Overpass clause and one way for an element to match.
 */
enum class PlaceCategory(@JvmField val key: String, private vararg val tagSets: List<Pair<String, String>>) {
    WATER(
        "water",
        listOf("amenity" to "drinking_water"),
        listOf("man_made" to "water_tap"),
        listOf("amenity" to "water_point"),
        listOf("amenity" to "fountain", "drinking_water" to "yes"),
        listOf("amenity" to "toilets", "drinking_water" to "yes"),
    ),
    TRAIN("train", listOf("railway" to "station"), listOf("railway" to "halt")),
    BIKE_SHOP("bike_shop", listOf("shop" to "bicycle")),
    CAFE("cafe", listOf("amenity" to "cafe")),
    FUEL("fuel", listOf("amenity" to "fuel")),
    GROCERY("grocery", listOf("shop" to "supermarket"), listOf("shop" to "convenience"));

    /** Overpass clauses, one per tag set, such as `nwr["amenity"="cafe"]`; a query appends its area. */
    val filter: List<String> = tagSets.map { set -> "nwr" + set.joinToString("") { (k, v) -> "[\"$k\"=\"$v\"]" } }

    /** Whether an element with these tags belongs here: the same test as [filter]. */
    fun matches(tags: Map<String, String>): Boolean = tagSets.any { set -> set.all { (k, v) -> tags[k] == v } }

    companion object {
        /** The category with this key, or null for a missing or unknown key. */
        @JvmStatic
        fun fromKey(key: String?): PlaceCategory? = entries.firstOrNull { it.key == key }
    }
}
