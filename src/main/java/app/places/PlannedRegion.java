/*
 * Immutable pair of a written file and the GpxSummary parsed from it, which RouteCalculation
 * returns after saving a route; equality, hashCode and toString all use these same two values.
 */
package app.places;

import app.geo.GpxSummary;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class PlannedRegion {
    public final File file;
    public final GpxSummary summary;

    public PlannedRegion(File file, GpxSummary summary) {
        this.file = file;
        this.summary = summary;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlannedRegion)) {
            return false;
        }
        PlannedRegion plannedRegion = (PlannedRegion) obj;
        return Intrinsics.areEqual(this.file, plannedRegion.file) && Intrinsics.areEqual(this.summary, plannedRegion.summary);
    }

    @Override
    public final int hashCode() {
        // Hash is the file hash times 31 plus the summary hash; unlike equals, which goes through
        // null-tolerant areEqual, this dereferences both fields and throws if either is null.
        return this.summary.hashCode() + (this.file.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Planned(file=" + this.file + ", summary=" + this.summary + ")";
    }
}
