/*
 * Immutable value type for a point of interest, holding coordinates, a required kind and an
 * optional name, notes, season text and opening-hours text. equals and hashCode cover all six
 * fields, so a Poi works as a map key. StopAnnotator looks up road distances in a Map<Poi, Double>
 * and reads seasonal and openingHours to decide whether the point is closed.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/** A point of interest. */
public final class Poi {
    public final LatLng coords;
    public final String kind;
    public final String name;
    public final String notes;
    public final String seasonal;       // "yes", "no", "summer", "winter" or a month range
    public final String openingHours;   // parsed by OpeningTimes

    public Poi(LatLng coords, String kind, String name,
               String notes, String seasonal, String openingHours) {
        // Only kind is null-checked; the other five arguments are stored as given.
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.coords = coords;
        this.kind = kind;
        this.name = name;
        this.notes = notes;
        this.seasonal = seasonal;
        this.openingHours = openingHours;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Poi)) {
            return false;
        }
        Poi poi = (Poi) other;
        // Two points that differ only in notes or hours are distinct keys, so a road distance
        // stored under one is not found for the other.
        return Intrinsics.areEqual(this.coords, poi.coords)
                && Intrinsics.areEqual(this.kind, poi.kind)
                && Intrinsics.areEqual(this.name, poi.name)
                && Intrinsics.areEqual(this.notes, poi.notes)
                && Intrinsics.areEqual(this.seasonal, poi.seasonal)
                && Intrinsics.areEqual(this.openingHours, poi.openingHours);
    }

    @Override
    public final int hashCode() {
        // A null optional field adds 0, while coords and kind are hashed directly, in the same
        // field order that equals compares.
        int result = this.coords.hashCode() * 31;
        int result2 = (result + this.kind.hashCode()) * 31;
        String str = this.name;
        int hashCode = (result2 + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.notes;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.seasonal;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.openingHours;
        return hashCode3 + (str4 != null ? str4.hashCode() : 0);
    }

    @NotNull
    @Override
    public final String toString() {
        return "Poi(coords=" + this.coords + ", kind=" + this.kind + ", name=" + this.name + ", notes=" + this.notes + ", seasonal=" + this.seasonal + ", openingHours=" + this.openingHours + ')';
    }
}
