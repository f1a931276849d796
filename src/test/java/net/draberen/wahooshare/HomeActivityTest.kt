/*
 * Drives HomeActivity under Robolectric: started plainly, it hands a saved home to another app as
 * a geo: URI and closes; started with the edit action, it sets home from the current position or a
 * typed address. home() reads the JSON stored under the key home in PlacesStore's preferences and
 * turns it into a place, giving null when nothing is saved. Asynchronous work is awaited with
 * Host.waitUntil on a visible outcome such as the activity finishing.
 */
package net.draberen.wahooshare

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.geo.LatLng
import app.location.PlacesStore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.MapUtils
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() = Host.start()

    private fun home() = PlacesStore(RuntimeEnvironment.getApplication()).prefs.getString("home", null)
        ?.let { MapUtils.placeFromJson(Json.parseToJsonElement(it).jsonObject) }

    private fun editHome() =
        Robolectric.buildActivity(HomeActivity::class.java, Intent("net.draberen.wahooshare.EDIT_HOME")).setup().get()

    @Test
    fun aSavedHomeIsOpenedInTheCompanionAppAtStart() {
        PlacesStore(RuntimeEnvironment.getApplication()).saveHome("Dom", LatLng(52.090737, 5.12142))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Coordinates are written with six decimals, so 5.12142 becomes 5.121420, and the label
        // Home: Dom is percent-encoded as Home%3A%20Dom.
        assertEquals("geo:52.090737,5.121420?q=52.090737,5.121420(Home%3A%20Dom)", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun withoutPermissionTheLocationIsAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = editHome()
        activity.findViewById<Button>(R.id.b_use_location).performClick()
        // With both location permissions denied, the button requests permission with request code
        // 1 and the screen stays open.
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun homeIsSetFromTheCurrentPosition() {
        val activity = editHome()
        activity.findViewById<Button>(R.id.b_use_location).performClick()
        Host.waitUntil { activity.isFinishing }
        assertEquals(LatLng(52.0907, 5.1214), home()!!.coords)
        assertEquals("Current location", home()!!.label)
    }

    @Test
    fun homeIsSetFromATypedAddressAndABlankFieldDoesNothing() {
        val activity = editHome()
        activity.findViewById<Button>(R.id.b_set_by_name).performClick()
        // A blank address is ignored: the screen stays open and the status text stays empty.
        assertFalse(activity.isFinishing)
        assertEquals("", activity.findViewById<TextView>(R.id.status_text).text.toString())

        activity.findViewById<EditText>(R.id.address_input).setText("Dom Tower")
        activity.findViewById<Button>(R.id.b_set_by_name).performClick()
        Host.waitUntil { activity.isFinishing }
        assertEquals("Dom Tower, Domplein, Utrecht", home()!!.label)
        assertEquals(LatLng(52.090737, 5.12142), home()!!.coords)
    }

    @Test
    fun anAddressNobodyKnowsShowsTheErrorAndKeepsTheScreen() {
        val activity = editHome()
        activity.findViewById<EditText>(R.id.address_input).setText("Atlantis")
        activity.findViewById<Button>(R.id.b_set_by_name).performClick()
        val status = activity.findViewById<TextView>(R.id.status_text)
        // Passes 20_000 instead of the default limit, then checks that the failure kept the screen
        // open and saved nothing.
        Host.waitUntil(20_000) { status.text.startsWith("No match") }
        assertFalse(activity.isFinishing)
        assertNull(home())
    }
}
