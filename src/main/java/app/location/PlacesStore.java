package app.location;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.geo.LatLng;
import app.geo.Place;
import common.CommonUtils;
import util.MapUtils;

/**
 * Saved places as JSON in the "places" SharedPreferences: the list under "list",
 * the home place under "home".
 */
public final class PlacesStore {

    public final SharedPreferences prefs;

    public PlacesStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("places", 0);
    }

    /** The saved places, or an empty list when none are stored or they cannot be read. */
    public final List loadPlaces() {
        String json = prefs.getString("list", null);
        Object result;
        try {
            l2.b_2 parser = l2.b_2.d;
            // A missing "list" key or malformed JSON throws inside the try. The catch then wraps
            // the failure.
            P1.h_2.b(json);
            l2.d_2 array = l2.j_2.b(parser.a(json));
            ArrayList places = new ArrayList<>(C1.o_2.w(array, 10));
            result = places;
            for (l2.i_2 element : (List<l2.i_2>) array.b) {
                places.add(MapUtils.placeFromJson(l2.j_2.c(element)));
            }
        } catch (Throwable e) {
            result = B1.a_2.b(e);
        }
        C1.u_2 empty = C1.u_2.b;
        // A B1.h_2 result marks a failure. Callers then get an empty list, never an exception.
        return (List) (result instanceof B1.h_2 ? empty : result);
    }

    /**
     * Records a visit at the given coordinates, with its timestamp set to now.
     */
    public final void addOrUpdatePlace(String label, LatLng coords) {
        List places = loadPlaces();
        long now = System.currentTimeMillis();
        // Find a saved place within 50 of the given coordinates.
        Iterator iterator = places.iterator();
        int nearby = 0;
        while (true) {
            if (!iterator.hasNext()) {
                // The index of the first place within range, or -1 when none is.
                nearby = -1;
                break;
            }
            if (CommonUtils.distance(((Place) iterator.next()).coords, coords) <= 50.0) {
                break;
            }
            nearby++;
        }
        ArrayList updated;
        if (nearby >= 0) {
            Place old = (Place) places.get(nearby);
            updated = new ArrayList<>(places);
            // A favourite keeps its own label. Any other place takes the new label.
            updated.set(nearby, Place.copy$default(old, old.favourite ? old.label : label, now, false, 10));
        } else {
            updated = C1.m_2.K(places, new Place(label, coords, now, false));
        }

        // Favourites are pinned; only the rest are subject to the cap.
        ArrayList favourites = new ArrayList<>();
        Iterator favouriteIterator = updated.iterator();
        while (favouriteIterator.hasNext()) {
            Object place = favouriteIterator.next();
            if (((Place) place).favourite) {
                favourites.add(place);
            }
        }
        ArrayList others = new ArrayList<>();
        Iterator otherIterator = updated.iterator();
        while (otherIterator.hasNext()) {
            Object place = otherIterator.next();
            if (!((Place) place).favourite) {
                others.add(place);
            }
        }
        // Favourites are saved first, in any number. At most 30 other places follow. With 5
        // favourites and 40 others, 35 places are saved.
        savePlaces(MapUtils.toArrayList(C1.m_2.L(favourites, C1.m_2.N(C1.m_2.M(others, new L2.s_2(3)), 30))));
    }

    public final void savePlaces(ArrayList list) {
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList array = new ArrayList<>();
        for (Place place : (ArrayList<Place>) list) {
            array.add(MapUtils.placeToJson(place));
        }
        // The whole list is rewritten on each save. apply writes asynchronously.
        editor.putString("list", new l2.d_2(array).toString()).apply();
    }

    public final void saveHome(String label, LatLng coords) {
        // Overwrites the previous home. The home is never marked favourite.
        prefs.edit().putString("home", MapUtils.placeToJson(new Place(label, coords, System.currentTimeMillis(), false)).toString())
                .apply();
    }
}
