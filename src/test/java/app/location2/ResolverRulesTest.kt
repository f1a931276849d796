/*
 * Checks how LocationResolver.parseLinkLocation turns shared text into a point: text with its own
 * coordinates, geo: URIs and degree-minute-second pairs are read directly, names are geocoded with
 * a bias toward the rider, and bad input fails with a RedirectLoopException carrying a message and
 * the links visited. A separate test caps how many redirects ClientHolder follows.
 */
package app.location2

import app.geo.GeoBias
import app.geo.LatLng
import app.places.ClientHolder
import app.places.RedirectLoopException
import app.places.followRedirects
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns

/** How shared text is read: coordinates, geo: URIs, links, names and short links. */
@RunWith(RobolectricTestRunner::class)
class ResolverRulesTest {
    /**
     * Each call builds a fresh resolver whose bias lambda gives the country list NL and the point
     * 52.09, 5.12; StandIns.endpoint is read and its value discarded before the resolver runs.
     */
    private fun resolve(text: String) = runBlocking {
        StandIns.endpoint
        LocationResolver { GeoBias(listOf("NL"), LatLng(52.09, 5.12)) }.parseLinkLocation(text)
    }

    @Test
    fun textWithItsOwnPointNeedsNoLookup() {
        val coords = resolve("Dom Tower\n52.0907, 5.1214")
        assertEquals(LatLng(52.0907, 5.1214), coords.coords)
        assertEquals("Dom Tower", coords.label)
        assertEquals("parsed", coords.via)
        val geo = resolve("geo:0,0?q=52.1,5.2(Camp%20site)")
        assertEquals(LatLng(52.1, 5.2), geo.coords)
        assertEquals("Camp site", geo.label)
        // Worked: 48°51'30" is 48 + 51/60 + 30/3600 = 48.858333 and 2°17'40" is 2 + 17/60 +
        // 40/3600 = 2.294444; the comparison is made on toString output.
        assertEquals(LatLng(48.858333, 2.294444).toString(), resolve("48°51'30\"N 2°17'40\"E").coords.toString())
    }

    @Test
    fun namesAreGeocodedNearTheRiderFirst() {
        val found = resolve("Dom Tower")
        assertEquals(LatLng(52.090737, 5.12142), found.coords)
        assertEquals("geocoded", found.via)
        assertEquals("nearby", found.match.scope)
        assertEquals("Dom Tower, Domplein, Utrecht, Nederland", found.match.displayName)
        // outside the box around the rider and the rider's countries: worldwide
        assertEquals("worldwide", resolve("Brussels").match.scope)
    }

    @Test
    fun failuresCarryTheTrace() {
        try {
            resolve("https://maps.app.goo.gl/noplace")
            fail()
        } catch (e: RedirectLoopException) {
            assertEquals("Link has no coordinates", e.message)
            // The trace starts with the shared link and lists each link it led to, ending at the
            // page where no coordinates were found.
            assertEquals(listOf("https://maps.app.goo.gl/noplace", "https://www.example.com/nothing"), e.trace)
        }
        try {
            resolve("   ")
            fail()
        } catch (e: RedirectLoopException) {
            assertEquals("Nothing to parse", e.message)
        }
    }

    @Test
    fun redirectsStopAfterEightHops() {
        StandIns.endpoint
        val result = ClientHolder(1).followRedirects("https://maps.app.goo.gl/loop")
        // Nine entries for eight hops: the list holds the starting link as well as each redirect,
        // and coords stay null.
        assertEquals(9, result.hops.size)
        assertNull(result.coords)
    }
}
