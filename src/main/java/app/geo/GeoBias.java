/*
 * Holds a search bias: an optional point to favour plus a list of country strings, with value
 * equality over both fields. The constructor rejects a null list through Kotlin's parameter check,
 * but the point may be null.
 */
package app.geo;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


public final class GeoBias {
    public final LatLng near;
    public final List<String> countries;

    public GeoBias(List countries, LatLng near) {
        Intrinsics.checkNotNullParameter(countries, "countries");
        this.near = near;
        this.countries = countries;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeoBias)) return false;
        GeoBias that = (GeoBias) other;
        if (!Intrinsics.areEqual(this.near, that.near)) return false;
        if (!Intrinsics.areEqual(this.countries, that.countries)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        LatLng latLng = this.near;
        // A null point adds 0, so two biases with no point and equal lists hash alike; the list
        // hash is added to the point hash times 31.
        return this.countries.hashCode() + ((latLng == null ? 0 : latLng.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "GeoBias(near=" + this.near + ", countries=" + this.countries + ")";
    }
}
