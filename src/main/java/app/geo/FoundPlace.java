/*
 * Immutable PlaceResult holding a resolved position and an optional display label. Equality,
 * hashing and the "Found(...)" text form all use both fields, so two instances with the same
 * coordinates but different labels are distinct.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;

/** Found place: coordinates and an optional label. */
public final class FoundPlace implements PlaceResult {
    public final LatLng coords;
    public final String label;

    public FoundPlace(String label, LatLng coords) {
        this.coords = coords;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FoundPlace)) {
            return false;
        }
        FoundPlace foundPlace = (FoundPlace) obj;
        if (!Intrinsics.areEqual(this.coords, foundPlace.coords) || !Intrinsics.areEqual(this.label, foundPlace.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the coordinate hash plus the label hash, and a null label adds 0.
        // coords is hashed directly, so it must be non-null.
        int hashCode = this.coords.hashCode() * 31;
        String str = this.label;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Found(coords=" + this.coords + ", label=" + this.label + ")";
    }
}
