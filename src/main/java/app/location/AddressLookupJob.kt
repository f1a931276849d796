package app.location

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.location2.LocationResolver
import kotlinx.coroutines.CancellationException
import net.draberen.wahooshare.HomeActivity
import net.draberen.wahooshare.R

/**
 * Resolves a manually entered address to home coords, saves it under the matched
 * display name (or the label, or the first line of the address), then finishes the activity.
 */
class AddressLookupJob(private val activity: HomeActivity, private val address: String) {
    suspend fun run() {
        try {
            val point = LocationResolver(LoadCategoriesJob(activity)).parseLinkLocation(address)
            // The name falls back from the matched display name without ", Nederland" to the
            // parsed label, then to the address's first line. lines() always returns at least one
            // element, so first() is safe on empty input.
            val displayName = point.match?.displayName
                ?.removeSuffix(", Nederland")
                ?: point.label
                ?: address.lines().first()
            activity.placesStore.value.saveHome(displayName, point.coords)
            Toast.makeText(
                activity,
                activity.getString(R.string.home_set, displayName),
                Toast.LENGTH_SHORT,
            ).show()
            activity.finish()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // On failure the spinner is hidden and the message shown, and the activity stays open.
            val message = exception.message ?: exception.javaClass.simpleName
            activity.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            activity.findViewById<TextView>(R.id.status_text).text = message
        }
    }
}
