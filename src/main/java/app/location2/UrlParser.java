package app.location2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

import app.geo.LatLng;
import app.location.PlacesStore;

/**
 * Hands a point to the bike computer's companion app (com.wahoofitness.fitness) as a geo: URI with
 * the point's label. Each call answers whether the app was started. A shared destination that
 * started the app is recorded in the saved places.
 */
public final class UrlParser {
    public static final String WAHOO_PACKAGE = "com.wahoofitness.fitness";

    private UrlParser() {
    }

    /** Opens the point in the companion app. */
    public static boolean openLocation(Activity activity, LatLng coords, String label) {
        return start(activity, coords, label);
    }

    /** Hands the point to the companion app as the destination to ride to. */
    public static boolean launchNavigation(Activity activity, LatLng coords, String label) {
        return openInWahoo(activity, coords, label);
    }

    /** Hands a shared point to the companion app and records it in the saved places. */
    public static boolean openInWahoo(Activity activity, LatLng coords, String label) {
        if (!start(activity, coords, label)) {
            return false;
        }
        new PlacesStore(activity).addOrUpdatePlace(label == null || label.isEmpty() ? coords.toString() : label, coords);
        return true;
    }

    private static boolean start(Activity activity, LatLng coords, String label) {
        String point = String.format(Locale.US, "%.6f,%.6f", coords.latitude, coords.longitude);
        String name = label == null || label.isEmpty() ? "" : "(" + Uri.encode(label) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + name))
                .setPackage(WAHOO_PACKAGE);
        try {
            activity.startActivity(intent);
            Log.i("WahooShare", "forward to Wahoo: " + point);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
