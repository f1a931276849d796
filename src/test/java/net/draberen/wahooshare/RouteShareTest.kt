/*
 * Shares text into ShareActivity as an ACTION_SEND text/plain intent and checks the outcome. A
 * directions link with several stops becomes a GPX file sent to the companion app through a
 * content URI, and its last stop is saved as a place. A link whose last stop is empty is refused.
 */
package net.draberen.wahooshare

import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import app.location.PlacesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class RouteShareTest {
    @Before
    fun setUp() = Host.start()

    private fun share(text: String) =
        Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()

    @Test
    fun aDirectionsLinkBecomesAGpxRouteSentToTheCompanionApp() {
        // A FileProvider is registered under the app's file authority with grantUriPermissions, so
        // the content URI in the sent intent can be opened through the content resolver further
        // down.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "net.draberen.wahooshare.files"; grantUriPermissions = true })
        val activity = share("https://www.google.com/maps/dir/52.0890,5.1100/Amersfoort/Dom+Tower/@52.1,5.2,11z/data=!4m2!4m1!1m0!2m2!1d5.0!2d52.0")
        val button = activity.findViewById<Button>(R.id.share_primary)
        // Waits until the share button is shown before reading the title.
        Host.waitUntil { button.isShown }
        assertEquals("Dom Tower", activity.findViewById<TextView>(R.id.share_title).text.toString())
        button.performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.wahoofitness.fitness", intent.`package`)
        assertEquals("application/gpx+xml", intent.type)
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is named after the title, so the space in Dom Tower appears as %20 in the URI.
        assertEquals("content://net.draberen.wahooshare.files/routes/Dom%20Tower", uri.toString())
        val gpx = activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        // the track runs from the first stop through Amersfoort to the Dom Tower
        assertTrue(gpx.contains("<trkpt lon=\"5.110000\" lat=\"52.089000\">"))
        // Track points carry six decimals, with lon written before lat.
        assertTrue(gpx.contains("<trkpt lon=\"5.387800\" lat=\"52.156100\">"))
        assertTrue(gpx.contains("<trkpt lon=\"5.121420\" lat=\"52.090737\">"))
        // Only the destination is saved as a place, not the earlier stops.
        assertEquals("Dom Tower", PlacesStore(activity).loadPlaces().single().let { (it as app.geo.Place).label })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRouteEndingAtTheRidersOwnPositionIsRefused() {
        // The path ends with an empty stop after Dom Tower; once the title is filled in, it shows
        // the refusal instead of a destination.
        val activity = share("https://www.google.com/maps/dir/Dom+Tower//@52.09,5.12,14z")
        Host.waitUntil { activity.findViewById<TextView>(R.id.share_title).text.isNotEmpty() }
        assertEquals("Route ends at your location", activity.findViewById<TextView>(R.id.share_title).text.toString())
    }
}
