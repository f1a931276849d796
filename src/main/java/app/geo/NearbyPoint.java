/*
 * Immutable record of one place relative to a reference point. It holds the Poi, straight-line
 * distance and bearing, and a likelyOff flag, plus nullable side, road distance and opening state.
 * Equality, hashing and the text form cover all seven fields, so results that differ in any of
 * them are distinct.
 */
package app.geo;

import kotlin.jvm.internal.Intrinsics;

/** A place near a reference point: distance, bearing and optional side, road distance and open state. */
public final class NearbyPoint {
    public final Poi point;
    public final double distanceM;
    public final double bearingDeg;
    public final boolean likelyOff;
    public final RelativeDirection side;
    public final Double roadM;
    public final OpenState openNow;

    public NearbyPoint(Poi point, double distanceM, double bearingDeg, boolean likelyOff, RelativeDirection side, Double roadM, OpenState openNow) {
        // Only point is null-checked; side, roadM and openNow may be null.
        Intrinsics.checkNotNullParameter(point, "point");
        this.point = point;
        this.distanceM = distanceM;
        this.bearingDeg = bearingDeg;
        this.likelyOff = likelyOff;
        this.side = side;
        this.roadM = roadM;
        this.openNow = openNow;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearbyPoint)) {
            return false;
        }
        NearbyPoint nearbyPoint = (NearbyPoint) obj;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // side is compared by identity, while roadM and openNow use a null-tolerant equals.
        if (!Intrinsics.areEqual(this.point, nearbyPoint.point) || Double.compare(this.distanceM, nearbyPoint.distanceM) != 0 || Double.compare(this.bearingDeg, nearbyPoint.bearingDeg) != 0 || this.likelyOff != nearbyPoint.likelyOff || this.side != nearbyPoint.side || !Intrinsics.areEqual(this.roadM, nearbyPoint.roadM) || !Intrinsics.areEqual(this.openNow, nearbyPoint.openNow)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the fields in declaration order, where null fields contribute
        // 0, consistent with equals.
        int pointHash = this.point.hashCode() * 31;
        int distanceHash = (Double.hashCode(this.distanceM) + pointHash) * 31;
        int bearingHash = (Double.hashCode(this.bearingDeg) + distanceHash) * 31;
        int m = (Boolean.hashCode(this.likelyOff) + bearingHash) * 31;
        RelativeDirection relativeDirection = this.side;
        int hashCode = (m + (relativeDirection == null ? 0 : relativeDirection.hashCode())) * 31;
        Double d = this.roadM;
        int hashCode2 = (hashCode + (d == null ? 0 : d.hashCode())) * 31;
        OpenState openState = this.openNow;
        return hashCode2 + (openState != null ? openState.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "NearbyPoint(point=" + this.point + ", distanceM=" + this.distanceM + ", bearingDeg=" + this.bearingDeg + ", likelyOff=" + this.likelyOff + ", side=" + this.side + ", roadM=" + this.roadM + ", openNow=" + this.openNow + ")";
    }
}
