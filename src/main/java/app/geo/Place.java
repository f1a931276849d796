/*
 * Immutable value type for a saved place: label, coordinates, last-use time and favourite flag.
 * equals and hashCode cover all four fields, and a copy helper replaces the label, time or flag
 * while always keeping the coordinates.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/** A labelled place with the time it was last used and a favourite flag. */
public final class Place {
    public final String label;
    public final LatLng coords;
    public final long usedAt;
    public final boolean favourite;

    /**
     * label and coords must be non-null; the Intrinsics checks throw before any field is assigned.
     */
    public Place(String label, LatLng coords, long usedAt, boolean favourite) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(coords, "coords");
        this.label = label;
        this.coords = coords;
        this.usedAt = usedAt;
        this.favourite = favourite;
    }

    /**
     * Each set mask bit keeps the old value instead of the argument: 1 for label, 4 for usedAt, 8
     * for favourite, and coords are always reused. For example, mask 12 with str "Home" renames
     * the place to Home and leaves its time and flag unchanged.
     */
    public static Place copy$default(Place place, String str, long j, boolean z, int i) {
        if ((i & 1) != 0) {
            str = place.label;
        }
        if ((i & 4) != 0) {
            j = place.usedAt;
        }
        if ((i & 8) != 0) {
            z = place.favourite;
        }
        return new Place(str, place.coords, j, z);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Place)) {
            return false;
        }
        Place place = (Place) other;
        return Intrinsics.areEqual(this.label, place.label) && Intrinsics.areEqual(this.coords, place.coords) && this.usedAt == place.usedAt && this.favourite == place.favourite;
    }

    @Override
    public final int hashCode() {
        // Mixes the same four fields as equals with the factor 31, so equal places hash equally.
        return (((((this.label.hashCode() * 31) + this.coords.hashCode()) * 31) + Long.hashCode(this.usedAt)) * 31) + Boolean.hashCode(this.favourite);
    }

    @NotNull
    @Override
    public final String toString() {
        return "Place(label=" + this.label + ", coords=" + this.coords + ", usedAt=" + this.usedAt + ", favourite=" + this.favourite + ')';
    }
}
