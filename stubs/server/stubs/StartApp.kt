// The host's part of starting the app, under Robolectric: the stand-in servers on loopback, the
// endpoint setting, a device position (-Dlat, -Dlon, default the Dom in Utrecht), then the launcher
// screen, or, with -Dshare=TEXT, that text shared to the app. It prints what the screen shows and
// the intent handed to the companion app, and saves a screenshot as target/screen.png.
// Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dshare="..."]
package stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.location.ListRow
import net.draberen.wahooshare.R
import net.draberen.wahooshare.ShareActivity
import net.draberen.wahooshare.WaterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        Host.start(System.getProperty("lat", "52.0907").toDouble(), System.getProperty("lon", "5.1214").toDouble())

        val text = System.getProperty("share")
        val activity: Activity = if (text == null) {
            val water = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
            val status = water.findViewById<TextView>(R.id.water_status)
            Host.waitUntil(30_000) { status.text.isNotEmpty() && water.findViewById<View>(R.id.water_progress).visibility != View.VISIBLE }
            println("status: ${status.text}")
            val list = water.findViewById<ListView>(R.id.water_list)
            for (i in 0 until (list.adapter?.count ?: 0)) {
                val row = list.adapter.getItem(i) as ListRow
                println("${row.badgeText}. ${row.title} | ${row.subtitle}" + (row.warning?.let { " | $it" } ?: ""))
            }
            water
        } else {
            val share = Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()
            Host.waitUntil(30_000) { share.isFinishing || share.findViewById<TextView>(R.id.share_title).text.isNotEmpty() }
            if (share.isFinishing) {
                println("screen: closed after handing the place on")
            } else {
                println("title: ${share.findViewById<TextView>(R.id.share_title).text}")
                println("detail: ${share.findViewById<TextView>(R.id.share_detail).text}")
            }
            share
        }
        val handed = shadowOf(activity).peekNextStartedActivity()
        if (handed != null) println("to companion app: ${handed.action} ${handed.dataString ?: ""} package=${handed.`package`}")
        screenshot(activity)
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
