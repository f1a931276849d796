/*
 * Immutable PlaceResult carrying search text that still has to be turned into a position, plus an
 * optional label. Equality, hashing and the "Geocode(...)" text form are built from both fields.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;

/** Place given as a query still to be geocoded, with an optional label. */
public final class GeocodeResult implements PlaceResult {
    public final String query;
    public final String label;

    public GeocodeResult(String query, String label) {
        this.query = query;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GeocodeResult)) {
            return false;
        }
        GeocodeResult geocodeResult = (GeocodeResult) obj;
        if (!Intrinsics.areEqual(this.query, geocodeResult.query) || !Intrinsics.areEqual(this.label, geocodeResult.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This uses the same 31-based combination as the other result types. query is hashed
        // directly, so it must be non-null; a null label contributes 0.
        int hashCode = this.query.hashCode() * 31;
        String str = this.label;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Geocode(query=" + this.query + ", label=" + this.label + ")";
    }
}
