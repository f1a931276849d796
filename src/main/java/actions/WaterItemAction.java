package actions;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import app.geo.LatLng;
import app.geo.NearbyPoint;
import app.location.DialogClickListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The action button of a list row. Kind 2 removes a saved place (every equal entry) from
 * PlacesActivity's store and refreshes the list; kind 3 opens a nearby point in the OpenStreetMap
 * editor, so that its data can be corrected.
 */
public final class WaterItemAction implements Function0<Unit> {
    public final AppCompatActivity activity;
    public final int kind;
    public final Object item;

    public WaterItemAction(AppCompatActivity activity, int kind, Object item) {
        this.activity = activity;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public Unit invoke() {
        if (kind == 2) {
            // The same removal as the place menu's "remove" entry, which also refreshes the list.
            new DialogClickListener(activity, item, 0).onClick(null, 2);
        } else {
            LatLng coords = ((NearbyPoint) item).point.coords;
            Uri uri = Uri.parse(String.format(Locale.US, "https://www.openstreetmap.org/edit?lat=%.6f&lon=%.6f&zoom=19",
                    coords.latitude, coords.longitude));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        return Unit.INSTANCE;
    }
}
