package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.geo.LatLng;
import app.geo.Place;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** The JSON form of a saved place, as PlacesStore keeps it: label, lat, lon, usedAt, favourite. */
public final class MapUtils {
    private MapUtils() {
    }

    public static JsonObject placeToJson(Place place) {
        Map<String, JsonElement> fields = new LinkedHashMap<>();
        fields.put("label", JsonElementKt.JsonPrimitive(place.label));
        fields.put("lat", JsonElementKt.JsonPrimitive(place.coords.latitude));
        fields.put("lon", JsonElementKt.JsonPrimitive(place.coords.longitude));
        fields.put("usedAt", JsonElementKt.JsonPrimitive(place.usedAt));
        fields.put("favourite", JsonElementKt.JsonPrimitive(place.favourite));
        return new JsonObject(fields);
    }

    /** The place a JSON object holds; a missing usedAt reads as 0 and a missing favourite as false. */
    public static Place placeFromJson(JsonObject json) {
        LatLng coords = new LatLng(number(json, "lat"), number(json, "lon"));
        JsonElement usedAt = json.get("usedAt");
        JsonElement favourite = json.get("favourite");
        return new Place(JsonElementKt.getJsonPrimitive(json.get("label")).getContent(), coords,
                usedAt == null ? 0L : JsonElementKt.getLong(JsonElementKt.getJsonPrimitive(usedAt)),
                favourite != null && JsonElementKt.getBoolean(JsonElementKt.getJsonPrimitive(favourite)));
    }

    private static double number(JsonObject json, String key) {
        return JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(json.get(key)));
    }

    public static <T> ArrayList<T> toArrayList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
