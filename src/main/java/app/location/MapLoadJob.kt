package app.location

import app.geo.PlaceCategory
import app.places.NearbyLookup
import app.places.PlaceService
import app.places.PoolResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.draberen.wahooshare.R
import net.draberen.wahooshare.WaterActivity

/**
 * Loads and displays nearby places for the selected category: reuses the cached
 * fix if it is less than a minute old (and not forced), otherwise fetches a new
 * location, then fetches places, drives the status text, and binds the results.
 */
class MapLoadJob(
    private val activity: WaterActivity,
    private val category: PlaceCategory,
    private val forceRefresh: Boolean,
) {
    /** Load and bind places; updates the status line as it goes. */
    suspend fun run() {
        activity.list.adapter = null
        activity.mapCard.visibility = android.view.View.GONE
        activity.showStatus(activity.getString(R.string.wahoo_status_loading), busy = true)

        val cached = activity.pendingLoad
        // A cached fix is reused only if it is under 60 s old. With nothing cached its age counts
        // from 0, so a fetch always runs. For example, cached at 100000 ms and now 130000 ms gives
        // an age of 30000 ms, so it is reused.
        val fix = if (forceRefresh || System.currentTimeMillis() - (cached?.second ?: 0L) >= 60_000L) {
            // With no location the job stops with a status message and never searches.
            (activity.permissionHelper.value as LocationSource).fetchLocation()
                ?: run { activity.showStatus(activity.getString(R.string.wahoo_status_no_location), busy = false); return }
        } else cached!!.first
        val when2 = System.currentTimeMillis()
        // The timestamp is kept when the fix was reused, so repeated loads do not extend
        // its lifetime.
        activity.pendingLoad = if (fix === cached?.first) cached else fix to when2
        activity.showStatus(activity.getString(R.string.wahoo_status_searching), busy = true)

        // Show the first result, then let the worker refine it in place.
        val worker = activity.workerLazy.value as PlaceService
        val cold = withContext(Dispatchers.IO) {
            (NearbyLookup(worker, category, fix.coords, fix.headingDeg, 6, null) as suspend CoroutineScope.() -> PoolResult)(this)
        }
        // An empty first result ends the job and the refine step is skipped.
        if (cold.points.isEmpty()) {
            activity.showStatus(activity.getString(R.string.wahoo_status_empty, cold.source), busy = false)
            return
        }
        WaterActivity.bindPlaces(activity, fix.coords, cold.points)
        activity.showStatus(activity.getString(R.string.wahoo_status_warm, cold.source), busy = true)
        // A null refinement leaves the cold points bound, and the status then names the cold
        // source.
        val warm = worker.fetchSummary(fix.coords, fix.headingDeg, cold, 6)
        if (warm != null) WaterActivity.bindPlaces(activity, fix.coords, warm.points)
        activity.showStatus(activity.getString(R.string.wahoo_status_synced, (warm ?: cold).source), busy = false)
    }
}
