package app.location

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import net.draberen.wahooshare.HomeActivity
import net.draberen.wahooshare.R

/**
 * Resolves the user's current location to the home anchor, saves it, toasts,
 * and finishes the activity; reports failure into the status line otherwise.
 */
class ResolveJob(
    /** The location source used to find the current fix. */
    private val repository: LocationSource,

    /** The host activity used for Context, string resources, and UI references. */
    private val activity: HomeActivity,
) {

    /** Resolve and save, or report failure. */
    suspend fun run() {
        val fix = repository.fetchLocation()
        // Without a fix nothing is saved. The spinner is hidden, the status line explains, and the
        // activity stays open for another try.
        if (fix == null) {
            val message = activity.getString(R.string.wahoo_status_no_location)
            activity.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            activity.findViewById<TextView>(R.id.status_text).text = message
            return
        }

        // Home is saved under a fixed localized label, not a resolved address.
        val name = activity.getString(R.string.home_current_location)
        activity.placesStore.value.saveHome(name, fix.coords)
        Toast.makeText(activity, activity.getString(R.string.home_set, name), Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}
