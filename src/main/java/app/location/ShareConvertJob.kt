package app.location

import android.util.Log
import app.location2.LocationResolver
import app.location2.UrlParser
import app.places.RedirectLoopException
import kotlinx.coroutines.CancellationException
import net.draberen.wahooshare.ShareActivity

/** Background job: resolves a shared maps URL or plain name into a destination,
 * then either plans the route, shows the matched destination, or opens the Wahoo app. */
class ShareConvertJob(private val activity: ShareActivity, private val query: String) {

    /** Resolve and hand off the result; failures are reported through the activity. */
    suspend fun run() {
        try {
            // The resolver is given the category job rather than a finished bias, so it gets the
            // current fix and regions from it.
            val result = LocationResolver(LoadCategoriesJob(activity)).parseLinkLocation(query)
            // With no route the log counts one stop, the single destination.
            Log.i("WahooShare", "converted via=${result.via} stops=${result.route?.size ?: 1}")
            val route = result.route
            // A multi-stop route takes priority over any single matched place.
            if (route != null) {
                ShareActivity.planRoute(activity, result)
            } else {
                val match = result.match
                if (match == null) {
                    // Without a match, the raw coords and label go straight to the Wahoo app, and
                    // the activity closes only if that hand-off worked.
                    if (UrlParser.openInWahoo(activity, result.coords, result.label)) {
                        activity.finish()
                    } else {
                        activity.showError("Could not open the Wahoo app", query, emptyList())
                    }
                } else {
                    ShareActivity.showDestination(activity, result, match)
                }
            }
        } catch (exception: RedirectLoopException) {
            // This handler comes first so the redirect trace reaches the error screen. Other
            // failures pass an empty trace.
            activity.showError(exception.message ?: "Failed", query, exception.trace)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Log.w("WahooShare", "convert failed: ${exception.javaClass.simpleName}")
            activity.showError("${exception.javaClass.simpleName}: ${exception.message.orEmpty()}", query, emptyList())
        }
    }
}
