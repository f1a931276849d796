/*
 * Reads and writes saved places and a home place in a private SharedPreferences file, converting
 * each Place to and from JSON through MapUtils. Each change loads the whole list, builds a new one
 * and replaces the stored array, so stored data is never edited in place. addOrUpdatePlace merges
 * a new visit into a nearby entry and keeps the list bounded. saveHome writes a separate entry
 * that the list methods never read.
 */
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
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

/**
 * Saved places as JSON in the "places" SharedPreferences: the list under "list",
 * the home place under "home".
 */
public final class PlacesStore {

    public final SharedPreferences prefs;

    public PlacesStore(Context context) {
        // The application context is used, so the store does not keep a reference to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("places", 0);
    }

    /** The saved places, or an empty list when none are stored or they cannot be read. */
    public final List loadPlaces() {
        String json = prefs.getString("list", null);
        Object result;
        try {
            Json parser = Json.Default;
            // A missing "list" key makes this throw, which the catch below turns into the empty
            // result.
            Intrinsics.checkNotNull(json);
            JsonArray array = JsonElementKt.getJsonArray(parser.parseToJsonElement(json));
            ArrayList places = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(array, 10));
            result = places;
            for (JsonElement element : (List<JsonElement>) array) {
                places.add(MapUtils.placeFromJson(JsonElementKt.getJsonObject(element)));
            }
        } catch (Throwable e) {
            // Parse errors and malformed entries also end up here, so a single unreadable place
            // discards the whole list.
            result = ResultKt.createFailure(e);
        }
        List empty = CollectionsKt.emptyList();
        // A Result.Failure result marks a failure. Callers then get an empty list, never an exception.
        return (List) (result instanceof Result.Failure ? empty : result);
    }

    public final void addOrUpdatePlace(String label, LatLng coords) {
        // The first saved place within 50 of the coordinates, as measured by CommonUtils.distance,
        // is refreshed; when none is that close, a new Place stamped with the current time is
        // appended.
        List places = loadPlaces();
        long now = System.currentTimeMillis();
        // Find a saved place within 50 of the given coordinates.
        Iterator iterator = places.iterator();
        int nearby = 0;
        // Ends with nearby at the index of the first match, or -1 when no place is close enough.
        while (true) {
            if (!iterator.hasNext()) {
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
            // The copy keeps the stored label for a favourite, takes the new label otherwise, and
            // carries the current time.
            updated.set(nearby, Place.copy$default(old, old.favourite ? old.label : label, now, false, 10));
        } else {
            updated = new ArrayList<>(CollectionsKt.plus(places, new Place(label, coords, now, false)));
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
        // Saves favourites first in their stored order, then at most 30 others, most recent usedAt
        // first. Example: 3 favourites and 35 others store 33 places, dropping the 5 least
        // recently used others.
        savePlaces(MapUtils.toArrayList(CollectionsKt.plus(favourites, CollectionsKt.take(CollectionsKt.sortedWith(others, (a, b) -> Long.compare(((Place) b).usedAt, ((Place) a).usedAt)), 30))));
    }

    public final void savePlaces(ArrayList list) {
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList array = new ArrayList<>();
        for (Place place : (ArrayList<Place>) list) {
            array.add(MapUtils.placeToJson(place));
        }
        // Replaces the whole stored array; apply writes to disk in the background, but later reads
        // of prefs in this process already see the new value.
        editor.putString("list", new JsonArray(array).toString()).apply();
    }

    public final void saveHome(String label, LatLng coords) {
        // Home is stored under its own key and does not change the places list.
        prefs.edit().putString("home", MapUtils.placeToJson(new Place(label, coords, System.currentTimeMillis(), false)).toString())
                .apply();
    }
}
