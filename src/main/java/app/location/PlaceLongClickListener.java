/*
 * Opens an options dialog for a long-pressed saved place, titled with its label, and routes the
 * choice to DialogClickListener variant 0.
 */
package app.location;

import android.view.View;
import android.widget.AdapterView;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import net.draberen.wahooshare.PlacesActivity;
import net.draberen.wahooshare.R;

import app.geo.Place;

public final class PlaceLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PlacesActivity activity;
    public final List places;

    public PlaceLongClickListener(PlacesActivity activity, List places) {
        this.activity = activity;
        this.places = places;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        int i = PlacesActivity.ZERO;
        Place place = (Place) this.places.get(position);
        PlacesActivity activity = this.activity;
        // The item order must match the indices DialogClickListener acts on: 0 favourite, 1 home,
        // 2 remove. The first label depends on whether the place is already a favourite.
        String[] strArr = {activity.getString(place.favourite ? R.string.favourite_remove : R.string.favourite_add), activity.getString(R.string.set_as_home), activity.getString(R.string.remove)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(place.label);
        CharSequence[] items = (CharSequence[]) strArr;
        DialogClickListener listener = new DialogClickListener(activity, place, 0);
        builder.setItems(items, listener);
        builder.create().show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
