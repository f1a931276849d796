package net.draberen.wahooshare

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.location.ShareClickListener
import app.location.ShareConvertJob
import app.location.WahooRouteClickListener
import app.places.HttpClients
import app.places.PlaceMatch
import app.places.PlaceResult
import app.places.RoutePlanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.Locale

/**
 * Receives text shared from a map app or a browser (ACTION_SEND), reads the place or route in it
 * through [ShareConvertJob] and hands it on to the bike computer's companion app.
 */
class ShareActivity : AppCompatActivity() {

    val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        scope.launch { ShareConvertJob(this@ShareActivity, text).run() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** The failure, the shared text and the redirect trace, with a button that copies all three. */
    fun showError(message: String, query: String, trace: List<Any?>) {
        val report = (listOf(message, query) + trace.map { it.toString() }).joinToString("\n")
        show(this, message, (listOf(query) + trace.map { "→ $it" }).joinToString("\n"))
        button(this, R.id.share_primary, getString(R.string.share_copy), ShareClickListener(this, report, 2))
    }

    companion object {
        /** The place the search matched, with buttons that hand it to the companion app. */
        @JvmStatic
        fun showDestination(activity: ShareActivity, result: PlaceResult, match: PlaceMatch) {
            show(activity, result.label ?: match.displayName, "${match.displayName}\n${match.scope} · ${result.coords}")
            button(activity, R.id.share_primary, activity.getString(R.string.share_navigate), ShareClickListener(activity, result, 0))
            button(activity, R.id.share_secondary, activity.getString(R.string.share_open), ShareClickListener(activity, result, 1))
        }

        /** Shows a matched place once the screen is free to draw. */
        @JvmStatic
        suspend fun resolveMatch(activity: ShareActivity, result: PlaceResult?, match: PlaceMatch?) {
            if (result == null || match == null) return
            withContext(Dispatchers.Main) { showDestination(activity, result, match) }
        }

        /**
         * Plans a bike route through the result's stops and shows its summary, with a button that
         * sends the GPX file to the companion app.
         */
        @JvmStatic
        suspend fun planRoute(activity: ShareActivity, result: PlaceResult) {
            val label = result.label ?: activity.getString(R.string.share_route)
            val stops = result.route.orEmpty().mapNotNull { (it as app.geo.RouteStop).coords }
            val planned = RoutePlanner(activity, HttpClients.defaultClient.value as OkHttpClient).route(stops, label)
            val summary = planned.summary
            val facts = listOfNotNull(
                activity.getString(R.string.share_route_points, summary.track.size),
                summary.lengthMeters?.let { String.format(Locale.US, "%.1f km", it / 1000) },
                summary.ascentMeters?.let { String.format(Locale.US, "↑ %.0f m", it) },
                summary.timeSeconds?.let { String.format(Locale.US, "%d:%02d h", it / 3600, it / 60 % 60) },
            )
            show(activity, label, facts.joinToString(" · "))
            button(activity, R.id.share_primary, activity.getString(R.string.share_send_route),
                WahooRouteClickListener(activity, planned, label, result))
        }

        private fun show(activity: ShareActivity, title: String, detail: String) {
            activity.findViewById<ProgressBar>(R.id.share_progress).visibility = View.GONE
            activity.findViewById<TextView>(R.id.share_title).text = title
            activity.findViewById<TextView>(R.id.share_detail).text = detail
        }

        private fun button(activity: ShareActivity, id: Int, text: String, listener: View.OnClickListener) {
            activity.findViewById<Button>(id).apply {
                this.text = text
                visibility = View.VISIBLE
                setOnClickListener(listener)
            }
        }
    }
}
