/*
 * Value type for a named stop on a route, equal when both coordinates and name match. Either field
 * may be null and then hashes as 0.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/** One stop along the route. */
public final class RouteStop {
    public final LatLng coords;
    public final String name;

    /**
     * The constructor takes name before coords, the reverse of the field and toString order, so
     * argument order matters at call sites.
     */
    public RouteStop(String name, LatLng coords) {
        this.coords = coords;
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RouteStop)) {
            return false;
        }
        RouteStop routeStop = (RouteStop) other;
        return Intrinsics.areEqual(this.coords, routeStop.coords)
                && Intrinsics.areEqual(this.name, routeStop.name);
    }

    @Override
    public final int hashCode() {
        LatLng latLng = this.coords;
        int hashCode = (latLng != null ? latLng.hashCode() : 0) * 31;
        String str = this.name;
        return hashCode + (str != null ? str.hashCode() : 0);
    }

    @NotNull
    @Override
    public final String toString() {
        return "RouteStop(coords=" + this.coords + ", name=" + this.name + ')';
    }
}
