/*
 * Drives PlacesActivity and PlacesStore together. The store is recreated in setUp after
 * Host.start, and labels() reads the saved places back in stored order. The first test lists,
 * stars, deletes and opens places through the adapter's rows and a dialog; the others check the
 * empty message and how addOrUpdatePlace merges nearby points, keeps favourites and caps the rest.
 */
package net.draberen.wahooshare

import android.widget.ListView
import android.widget.TextView
import app.geo.LatLng
import app.geo.Place
import app.location.ListRow
import app.location.PlacesStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class PlacesActivityTest {
    private lateinit var store: PlacesStore

    @Before
    fun setUp() {
        Host.start()
        store = PlacesStore(RuntimeEnvironment.getApplication())
    }

    private fun labels() = store.loadPlaces().map { (it as Place).label }

    @Test
    fun savedPlacesAreListedOpenedAndEdited() {
        store.addOrUpdatePlace("Dom", LatLng(52.0907, 5.1214))
        store.addOrUpdatePlace("Station", LatLng(52.0890, 5.1100))
        val activity = Robolectric.buildActivity(PlacesActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        val titles = { (0 until list.adapter.count).map { (list.adapter.getItem(it) as ListRow).title } }
        // The place added last is listed first.
        assertEquals(listOf("Station", "Dom"), titles())

        // long press, first menu entry: "Dom" becomes a favourite and gets the star
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1L)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        assertEquals(R.drawable.ic_row_star, (list.adapter.getItem(1) as ListRow).badgeIcon)

        // the row's trash action removes "Station"
        (list.adapter.getItem(0) as ListRow).secondary.onClick.invoke()
        assertEquals(listOf("Dom"), labels())

        // a tap hands the place to the companion app and closes the screen
        shadowOf(list).performItemClick(0)
        // Opening a saved place uses its plain label, without the home screen's Home: prefix, and
        // coordinates with six decimals.
        assertEquals("geo:52.090700,5.121400?q=52.090700,5.121400(Dom)", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun anEmptyStoreShowsTheEmptyMessage() {
        val activity = Robolectric.buildActivity(PlacesActivity::class.java).setup().get()
        assertEquals("No saved places yet", activity.findViewById<TextView>(R.id.status_text).text.toString())
    }

    @Test
    fun nearbyVisitsMergeFavouritesKeepTheirLabelAndOthersAreCappedAtThirty() {
        store.addOrUpdatePlace("Dom", LatLng(52.0907, 5.1214))
        store.addOrUpdatePlace("Dom square", LatLng(52.0910, 5.1216))
        // The two points are 0.0003° of latitude apart, about 33 m, and end up as one place
        // carrying the newer label.
        assertEquals(listOf("Dom square"), labels())

        // Every saved place is rewritten with true as the fourth Place argument, the flag this
        // test treats as favourite.
        store.savePlaces(ArrayList(store.loadPlaces().map { Place((it as Place).label, it.coords, it.usedAt, true) }))
        store.addOrUpdatePlace("Cathedral", LatLng(52.0908, 5.1215))
        // A nearby add next to a favourite keeps the favourite's label.
        assertEquals(listOf("Dom square"), labels())

        for (i in 1..35) store.addOrUpdatePlace("Place $i", LatLng(50.0 + i * 0.01, 5.0))
        val kept = labels()
        // Worked: the 35 new places lie about 1.1 km apart, so none merge; non-favourites are
        // capped at 30, so Places 1 to 5, the oldest, are dropped, and the favourite stays on top
        // for 31 in all.
        assertEquals(31, kept.size)
        assertEquals("Dom square", kept.first())
        assertEquals("Place 35", kept[1])
        assertEquals(false, "Place 5" in kept)
    }
}
