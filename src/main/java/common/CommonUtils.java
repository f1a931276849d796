package common;

import java.util.Collections;
import java.util.List;

import app.geo.LatLng;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Distance between two points in metres. */
    public static double distance(LatLng a, LatLng b) {
        return a.distanceMeters(b);
    }

    public static <T> List<T> listOf(T item) {
        return Collections.singletonList(item);
    }
}
