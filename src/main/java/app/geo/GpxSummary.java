/*
 * Immutable value holding a parsed track plus optional length, ascent and duration figures,
 * compared, hashed and printed field by field. The boxed number types let each figure be null.
 */
package app.geo;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


public final class GpxSummary {
    public final List track;
    public final Double lengthMeters;
    public final Double ascentMeters;
    /**
     * Whole seconds, unlike the two Double figures.
     */
    public final Integer timeSeconds;

    public GpxSummary(List track, Double lengthMeters, Double ascentMeters, Integer timeSeconds) {
        this.track = track;
        this.lengthMeters = lengthMeters;
        this.ascentMeters = ascentMeters;
        this.timeSeconds = timeSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxSummary)) return false;
        GpxSummary that = (GpxSummary) other;
        if (!Intrinsics.areEqual(this.track, that.track)) return false;
        if (!Intrinsics.areEqual(this.lengthMeters, that.lengthMeters)) return false;
        if (!Intrinsics.areEqual(this.ascentMeters, that.ascentMeters)) return false;
        if (!Intrinsics.areEqual(this.timeSeconds, that.timeSeconds)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over all four fields; track is hashed without a null check, so
        // hashing needs it non-null, while each null number counts as 0.
        int hash = this.track.hashCode() * 31;
        Double d = this.lengthMeters;
        hash = (hash + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.ascentMeters;
        hash = (hash + (d2 == null ? 0 : d2.hashCode())) * 31;
        Integer num = this.timeSeconds;
        return hash + (num != null ? num.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The labels are shortened (lengthM, ascentM, timeS) and differ from the field names.
        return "GpxSummary(track=" + this.track + ", lengthM=" + this.lengthMeters + ", ascentM=" + this.ascentMeters + ", timeS=" + this.timeSeconds + ")";
    }
}
