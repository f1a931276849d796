/*
 * Robolectric tests of WaterActivity, run against the position (52.0907, 5.1214), network and
 * loopback services that Host.start sets up before each test. Each test takes the activity through
 * setup. The points and their routes load off the main thread, so the test then idles the main
 * looper with Host.waitUntil until the status line ends in "by bike". Rows are read from the
 * ListView adapter as ListRow values, and the intents the screen starts are taken from
 * Robolectric's shadow of the activity.
 */
package net.draberen.wahooshare

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import app.location.ListRow
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class WaterActivityTest {
    @Before
    fun setUp() = Host.start()

    @Test
    fun nearbyPointsAreListedWithBikeDistancesAndTappedIntoTheCompanionApp() {
        val activity = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.water_status)
        Host.waitUntil { status.text.endsWith("by bike") }
        assertEquals("live (overpass-api.de) · by bike", status.text.toString())
        val list = activity.findViewById<ListView>(R.id.water_list)
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it) as ListRow }
        // the private tap is left out; the seasonal tap is 1 km away to the north-west
        assertEquals(listOf("1", "2"), rows.map { it.badgeText })
        // The tap handed on below sits 0.0005° north and 0.0011° east of the Host position,
        // roughly 56 m and 75 m, so it is about 93 m away to the north-east.
        assertEquals("93 m by bike NE", rows[0].title)
        assertTrue(rows[0].subtitle, rows[0].subtitle.startsWith("Drinking water · Domplein tap"))
        assertTrue(rows[1].subtitle, rows[1].subtitle.startsWith("Water tap"))

        shadowOf(list).performItemClick(0)
        assertEquals("geo:52.091200,5.122500?q=52.091200,5.122500(Domplein%20tap)", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theButtonsOpenTheOtherScreens() {
        val activity = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        // Each call clicks one view and pops the next started intent, so every assertion sees only
        // the intent of its own click.
        val opened = { id: Int -> activity.findViewById<android.view.View>(id).performClick(); shadowOf(activity).nextStartedActivity }
        assertEquals(RegionsActivity::class.java.name, opened(R.id.water_water).component!!.className)
        assertEquals(PlacesActivity::class.java.name, opened(R.id.water_gas).component!!.className)
        assertEquals(HomeActivity::class.java.name, opened(R.id.water_home).component!!.className)
        activity.findViewById<android.view.View>(R.id.water_home).performLongClick()
        // A long press starts an intent by action only, with no component to check.
        assertEquals("net.draberen.wahooshare.EDIT_HOME", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aChipChangesTheCategory() {
        val activity = Robolectric.buildActivity(WaterActivity::class.java, Intent().putExtra("category", "cafe")).setup().get()
        val chips = activity.findViewById<ChipGroup>(R.id.water_chips)
        assertEquals("Café", activity.findViewById<TextView>(R.id.water_title).text.toString())
        val status = activity.findViewById<TextView>(R.id.water_status)
        Host.waitUntil { status.text.endsWith("by bike") }
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.first { it.text == "Train" }.isChecked = true
        assertEquals("Train", activity.findViewById<TextView>(R.id.water_title).text.toString())
        Host.waitUntil { status.text.endsWith("by bike") }
        val list = activity.findViewById<ListView>(R.id.water_list)
        assertTrue((list.adapter.getItem(0) as ListRow).subtitle.startsWith("Train station · Utrecht Centraal"))
    }

    @Test
    fun aStaleCountryIsDownloadedAgainInTheBackgroundAtStart() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        File(app.filesDir, "water").mkdirs()
        // An empty object in the water folder stands for a stale country file. The new download
        // goes to pois/BE instead, and its meta file marks when it is done.
        File(app.filesDir, "water/BE.json").writeText("{}")
        Robolectric.buildActivity(WaterActivity::class.java).setup()
        Host.waitUntil { File(app.filesDir, "pois/BE/meta").exists() }
        assertTrue(File(app.filesDir, "pois/BE/water.json").readText().contains("Grote Markt tap"))
    }
}
