/*
 * Responds to a tap on a list row by opening that row's location. Variant 0 reads a Place from a
 * PlacesActivity list; any other variant reads a NearbyPoint from a WaterActivity list. The
 * coordinates and a label go to UrlParser.openLocation, and the activity is finished only when
 * that call returns true, so on false the user stays on the list.
 */
package app.location;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import net.draberen.wahooshare.PlacesActivity;
import net.draberen.wahooshare.WaterActivity;

import app.geo.LatLng;
import app.geo.NearbyPoint;
import app.geo.Place;
import app.geo.Poi;
import app.location2.UrlParser;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int variant;
    /**
     * Must be the same list, in the same order, that backs the adapter, because the tap position
     * indexes it directly.
     */
    public final List items;
    public final AppCompatActivity onDismiss;

    public ListItemClickListener(List items, AppCompatActivity onDismiss, int variant) {
        this.variant = variant;
        this.items = items;
        this.onDismiss = onDismiss;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        AppCompatActivity onDismiss = this.onDismiss;
        List items = this.items;
        switch (this.variant) {
            case 0:
                {
                    int i = PlacesActivity.ZERO;
                    Place place = (Place) items.get(position);
                    LatLng latLng = place.coords;
                    Activity activity = (PlacesActivity) onDismiss;
                    if (UrlParser.openLocation(activity, latLng, place.label)) {
                        activity.finish();
                    }
                    return;
                }
            default:
                {
                    List list = WaterActivity.categories;
                    Poi poi = ((NearbyPoint) items.get(position)).point;
                    LatLng latLng2 = poi.coords;
                    String name = poi.name;
                    // A point without a name falls back to its kind as the label.
                    String str = name == null ? poi.kind : name;
                    Activity activity2 = (WaterActivity) onDismiss;
                    if (UrlParser.openLocation(activity2, latLng2, str)) {
                        activity2.finish();
                    }
                    return;
                }
        }
    }
}
