package app.geo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Opening hours, season and direction rules, and how Overpass answers become points. */
class NearbyRulesTest {
    private val here = LatLng(52.0907, 5.1214)

    private fun poi(openingHours: String? = null, seasonal: String? = null, lat: Double = 52.0912, name: String = "tap") =
        Poi(LatLng(lat, 5.1214), "Drinking water", name, null, seasonal, openingHours)

    private fun annotate(points: List<Poi>, bearing: Double? = null, month: Int = 6, road: Map<Poi, Double> = emptyMap(), day: Int? = 1, minute: Int = 600) =
        StopAnnotator.annotateStops(OverpassQueries.sortByDistance(points, here), bearing, month, road, day, minute)

    @Test
    fun openingHoursBecomeAWeekOfMinuteRanges() {
        val week = OpeningTimes.parse("Mo-Fr 08:00-18:00; Sa 09:00-12:30,13:00-17:00; Su off")!!
        assertEquals(listOf(480 until 1080), week[0])
        assertEquals(listOf(540 until 750, 780 until 1020), week[5])
        assertEquals(emptyList<IntRange>(), week[6])
        assertEquals(listOf(1320 until 1560), OpeningTimes.parse("Fr-Mo 22:00-02:00")!![6])
        assertEquals(List(7) { listOf(0..1439) }, OpeningTimes.parse("24/7"))
        assertNull(OpeningTimes.parse("sunrise-sunset"))
        assertNull(OpeningTimes.parse(null))
        assertEquals("00:00", OpeningTimes.formatTime(1440))
        assertEquals("02:00", OpeningTimes.formatTime(1560))
    }

    @Test
    fun theOpenStateSaysWhenItChanges() {
        fun state(hours: String, day: Int, minute: Int) = annotate(listOf(poi(hours)), day = day, minute = minute).single().openNow
        assertEquals(OpenState(true, "18:00"), state("Mo-Fr 08:00-18:00", 1, 600))
        assertEquals(OpenState(false, "08:00"), state("Mo-Fr 08:00-18:00", 1, 300))
        assertEquals(OpenState(false, null), state("Mo-Fr 08:00-18:00", 6, 600))
        // a Friday night range still open early on Saturday
        assertEquals(OpenState(true, "02:00"), state("Fr 22:00-02:00", 6, 60))
        assertEquals(OpenState(true, null), state("24/7", 3, 600))
        assertNull(annotate(listOf(poi("Mo-Fr 08:00-18:00")), day = null).single().openNow)
    }

    @Test
    fun seasonsDirectionsAndRoadDistancesOrderTheList() {
        val summerTap = poi(seasonal = "summer", lat = 52.0910, name = "summer")
        val northTap = poi(lat = 52.0950, name = "north")
        val southTap = poi(lat = 52.0870, name = "south")
        val winter = annotate(listOf(summerTap, northTap, southTap), bearing = 0.0, month = 1)
        assertEquals(listOf("north", "south", "summer"), winter.map { it.point.name })
        assertEquals(true, winter.last().likelyOff)
        assertEquals(RelativeDirection.AHEAD, winter[0].side)
        assertEquals(RelativeDirection.BEHIND, winter[1].side)
        assertEquals(false, annotate(listOf(poi(seasonal = "may-oct")), month = 6).single().likelyOff)
        assertEquals(true, annotate(listOf(poi(seasonal = "nov-feb")), month = 6).single().likelyOff)
        // a short road distance puts a farther point first
        val byRoad = annotate(listOf(northTap, southTap), road = mapOf(southTap to 100.0, northTap to 2000.0))
        assertEquals(listOf("south", "north"), byRoad.map { it.point.name })
    }

    @Test
    fun overpassAnswersBecomePointsOfTheirCategory() {
        val answer = """{"osm3s":{"timestamp_osm_base":"2026-12-01T00:00:00Z"},"elements":[
            {"type":"node","id":1,"lat":52.1,"lon":5.1,"tags":{"amenity":"drinking_water","name":"A","seasonal":"yes","fee":"yes"}},
            {"type":"node","id":2,"lat":52.1,"lon":5.1,"tags":{"amenity":"drinking_water","access":"private"}},
            {"type":"node","id":3,"lat":52.1,"lon":5.1,"tags":{"amenity":"fountain","drinking_water":"yes","opening_hours":"dawn-dusk"}},
            {"type":"way","id":4,"center":{"lat":52.2,"lon":5.2},"tags":{"shop":"convenience","name":"B\tshop","colour":"red"}},
            {"type":"way","id":5,"tags":{"shop":"supermarket"}}]}"""
        val water = OverpassQueries.parsePlaces(answer, PlaceCategory.WATER)
        assertEquals(listOf(Poi(LatLng(52.1, 5.1), "Drinking water", "A", "seasonal · fee", "yes", null),
            Poi(LatLng(52.1, 5.1), "Fountain", null, "dawn-dusk", null, "dawn-dusk")), water)
        assertEquals(listOf(Poi(LatLng(52.2, 5.2), "Convenience store", "B shop", null, null, null)), OverpassQueries.parsePlaces(answer, PlaceCategory.GROCERY))

        val (compact, count) = OverpassQueries.compactResponse(answer)
        assertEquals(4, count)
        assertTrue(compact, compact.startsWith("""{"generated":"2026-12-01T00:00:00Z","elements":[{"lat":52.1,"lon":5.1,"tags":{"amenity":"drinking_water","name":"A""""))
        assertTrue(!compact.contains("colour"))
        assertEquals(OverpassQueries.parsePlaces(answer, PlaceCategory.GROCERY), OverpassQueries.parsePlaces(compact, PlaceCategory.GROCERY))
    }

    @Test
    fun categoriesQueryAndMatchTheSameTags() {
        val query = OverpassQueries.buildQuery("(around:10000,52.1,5.1)", 10, "", listOf(PlaceCategory.TRAIN))
        assertEquals("[out:json][timeout:10];\n\n(\nnwr[\"railway\"=\"station\"](around:10000,52.1,5.1);\nnwr[\"railway\"=\"halt\"](around:10000,52.1,5.1);\n);\nout center tags;", query)
        assertTrue(PlaceCategory.WATER.matches(mapOf("amenity" to "toilets", "drinking_water" to "yes")))
        assertEquals(false, PlaceCategory.WATER.matches(mapOf("amenity" to "toilets")))
        assertEquals(PlaceCategory.BIKE_SHOP, PlaceCategory.fromKey("bike_shop"))
        assertNull(PlaceCategory.fromKey("pub"))
    }
}
