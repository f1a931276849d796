/*
 * Walks RegionsActivity through one country's life cycle: the list shows 20 rows with Belgium
 * second, a tap downloads it into filesDir/pois/BE as a meta file plus per-category JSON files,
 * and a confirmed long press deletes that directory again. Host.waitUntil waits for the status
 * text to report the finished download.
 */
package net.draberen.wahooshare

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.location.ListRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class RegionsActivityTest {
    @Before
    fun setUp() = Host.start()

    @Test
    fun aCountryIsDownloadedOnTapAndRemovedOnLongPress() {
        val activity = Robolectric.buildActivity(RegionsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        val row = { position: Int -> list.adapter.getItem(position) as ListRow }
        assertEquals(20, list.adapter.count)
        assertEquals("Belgium", row(1).title)
        assertEquals("Not downloaded", row(1).subtitle)

        list.onItemClickListener.onItemClick(list, null, 1, 1L)
        val status = activity.findViewById<TextView>(R.id.status_text)
        Host.waitUntil { status.text.toString() == "Download finished" }
        val dir = File(activity.filesDir, "pois/BE")
        assertTrue(File(dir, "meta").exists())
        assertTrue(File(dir, "water.json").readText().contains("Grote Markt tap"))
        assertTrue(File(dir, "cafe.json").readText().contains("Café Central"))
        // Grote Markt tap is kept in Belgium's water file while Dam tap is left out.
        assertFalse(File(dir, "water.json").readText().contains("Dam tap"))
        assertEquals(R.drawable.ic_row_check, row(1).trailing)

        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1L)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The main looper is idled so that work posted after the dialog click runs before the
        // directory is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dir.exists())
        assertEquals("Not downloaded", row(1).subtitle)

        // The back button finishes the activity.
        activity.findViewById<Button>(R.id.b_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
