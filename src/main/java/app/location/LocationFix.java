/*
 * Immutable value pairing coordinates with an optional heading in degrees, with value-based
 * equality, hashing and text form.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import app.geo.LatLng;

public final class LocationFix {
    public final LatLng coords;
    /**
     * May be null when no heading is known. equals and hashCode both treat null as an ordinary
     * value.
     */
    public final Double headingDeg;

    public LocationFix(LatLng latLng, Double headingDeg) {
        this.coords = latLng;
        this.headingDeg = headingDeg;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocationFix)) {
            return false;
        }
        LocationFix locationFix = (LocationFix) obj;
        // Intrinsics.areEqual is null-safe, so two fixes with null headings compare equal.
        if (!Intrinsics.areEqual(this.coords, locationFix.coords)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.headingDeg, locationFix.headingDeg)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the coords hash plus the heading hash, or 0 for a null heading.
        // coords is dereferenced directly, so it must not be null.
        int hashCode = this.coords.hashCode() * 31;
        Double heading = this.headingDeg;
        return hashCode + (heading == null ? 0 : heading.hashCode());
    }

    @Override
    public final String toString() {
        return "Fix(coords=" + this.coords + ", headingDeg=" + this.headingDeg + ")";
    }
}
