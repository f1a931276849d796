package app.location

import app.geo.Region
import app.places.PoiRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import net.draberen.wahooshare.R
import net.draberen.wahooshare.RegionsActivity

/**
 * Refreshes the given regions one at a time, showing progress in the
 * activity's status line and finishing with a summary of any failures.
 */
suspend fun CoroutineScope.refreshRegions(
    regions: List<Region>,
    activity: RegionsActivity
) {
    val errors = mutableListOf<String>()

    // Regions run one after another; a failure is recorded and the loop goes on with the next
    // region.
    regions.forEach { region ->
        activity.setStatus(activity.getString(R.string.status_refreshing, region.name), true)

        val err = runCatching { (activity.viewModel.value as PoiRepository).fetchPois(region) }
            .onFailure { if (it is CancellationException) throw it }
            .exceptionOrNull()
            ?.let { it.message ?: it::class.java.simpleName }
        if (err != null) {
            errors += "${region.name}: $err"
        }

        // Repopulated after every region, failed ones included.
        activity.populateList()
    }

    val summary = if (errors.isEmpty()) {
        activity.getString(R.string.status_refreshed)
    } else {
        // One line per failed region, as region name then message.
        errors.joinToString(separator = "\n")
    }
    activity.setStatus(summary, false)
}
