/*
 * Carries out the choice made in one of two dialogs, picked by the variant number given at
 * construction. Variant 0 treats the activity as a PlacesActivity and the extra as a Place. It
 * maps the tapped row index to toggling the favourite flag, setting home or removing the place,
 * each by writing through the activity's PlacesStore. Any other variant treats them as a
 * RegionsActivity and a Region and deletes that region's downloaded files. Both paths end by
 * asking the activity to rebuild its list.
 */
package app.location;

import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import net.draberen.wahooshare.PlacesActivity;
import net.draberen.wahooshare.RegionsActivity;

import app.geo.Place;
import app.geo.Region;
import app.places.PoiRepository;
import util.MapUtils;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    /**
     * Cast in onClick to PlacesActivity or RegionsActivity depending on variant, so the caller
     * must pass the activity that matches the variant or the cast throws.
     */
    public final AppCompatActivity onDismiss;
    /**
     * The Place (variant 0) or Region (any other variant) the dialog was opened for.
     */
    public final Object extra;

    public DialogClickListener(AppCompatActivity onDismiss, Object extra, int variant) {
        this.variant = variant;
        this.onDismiss = onDismiss;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object extra = this.extra;
        AppCompatActivity onDismiss = this.onDismiss;
        switch (this.variant) {
            case 0:
                {
                    int i2 = PlacesActivity.ZERO;
                    PlacesActivity activity = (PlacesActivity) onDismiss;
                    Place place = (Place) extra;
                    // The index follows the order of the dialog items: 0 toggles favourite, 1 sets
                    // home, 2 removes. Any other index changes nothing, but the list is still
                    // refreshed below.
                    if (i != 0) {
                        if (i != 1) {
                            if (i == 2) {
                                // Remove the place.
                                PlacesStore repository = activity.getRepository();
                                // Filtering uses Place equality rather than identity, because
                                // loadPlaces parses fresh objects from JSON on each call.
                                Iterable loadPlaces = activity.getRepository().loadPlaces();
                                ArrayList arrayList = new ArrayList<>();
                                for (Object other : loadPlaces) {
                                    // Every stored place equal to the chosen one is
                                    // dropped, so duplicates go too.
                                    if (!Intrinsics.areEqual((Place) other, place)) {
                                        arrayList.add(other);
                                    }
                                }
                                repository.savePlaces(arrayList);
                            }
                        } else {
                            // Stores a separate home entry from the label and coordinates; the
                            // saved places list is left unchanged.
                            activity.getRepository().saveHome(place.label, place.coords);
                        }
                    } else {
                        // Toggle the favourite flag of the place.
                        PlacesStore repository = activity.getRepository();
                        Iterable loadPlaces = activity.getRepository().loadPlaces();
                        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(loadPlaces, 10));
                        // Each entry equal to the chosen place is replaced by a copy with the flag
                        // flipped, and the rest are kept as they are, so the list order is
                        // preserved.
                        for (Place place2 : (Iterable<Place>) loadPlaces) {
                            if (Intrinsics.areEqual(place2, place)) {
                                place2 = Place.copy$default(place2, null, 0L, !place2.favourite, 7);
                            }
                            arrayList.add(place2);
                        }
                        // savePlaces takes an ArrayList, hence the conversion.
                        repository.savePlaces(MapUtils.toArrayList(arrayList));
                    }
                    activity.populateList();
                    return;
                }
            default:
                {
                    int i3 = RegionsActivity.ZERO;
                    RegionsActivity activity = (RegionsActivity) onDismiss;
                    PoiRepository repository = (PoiRepository) activity.viewModel.getValue();
                    String iso = ((Region) extra).iso;
                    // Removes the region's directory under poisDir, named by its ISO code, with
                    // all its contents, then the separate cache file for the same code.
                    FilesKt.deleteRecursively(new File(repository.poisDir, iso));
                    repository.cacheFile(iso).delete();
                    // Refreshed after the deletion so the removed region is no longer shown.
                    activity.populateList();
                    return;
                }
        }
    }
}
