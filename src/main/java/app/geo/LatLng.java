/*
 * Immutable latitude/longitude pair in degrees, with a validity check, haversine distance, initial
 * bearing and fixed-format text. Equality compares both coordinates with Double.compare, which
 * keeps equals consistent with the Double.hashCode-based hashCode, even for NaN and signed zeros.
 */
package app.geo;

import java.util.Arrays;
import java.util.Locale;

public final class LatLng {
    public final double latitude;
    public final double longitude;
    /**
     * Mean Earth radius used by the haversine distance.
     */
    private static final double EARTH_RADIUS_M = 6_371_000.0;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final boolean isValid() {
        // Both ranges are inclusive, and the single point (0, 0) counts as invalid while (0, 0.5)
        // passes.
        return -90.0 <= this.latitude && this.latitude <= 90.0 && -180.0 <= this.longitude && this.longitude <= 180.0 && (this.latitude != 0.0 || this.longitude != 0.0);
    }

    /** Great-circle (haversine) distance to other, in metres. */
    public final double distanceMeters(LatLng other) {
        double dLat = Math.toRadians(other.latitude - this.latitude);
        double dLon = Math.toRadians(other.longitude - this.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(this.latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        // Capping sqrt(a) at 1 keeps asin defined when rounding pushes a slightly above 1 for
        // nearly antipodal points.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Initial compass bearing towards other, 0 (north) up to 360 degrees. */
    public final double bearingTo(LatLng other) {
        double lat1 = Math.toRadians(this.latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLon = Math.toRadians(other.longitude - this.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps that into
        // [0, 360), so -90 becomes 270, which is west.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LatLng)) return false;
        LatLng that = (LatLng) other;
        if (Double.compare(this.latitude, that.latitude) != 0) return false;
        return Double.compare(this.longitude, that.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.latitude) * 31 + Double.hashCode(this.longitude);
    }

    @Override
    public final String toString() {
        Object[] args = {this.latitude, this.longitude};
        // Locale.US forces a '.' decimal separator, and values round to five decimals, so (1.5,
        // -0.25) prints "1.50000, -0.25000".
        return String.format(Locale.US, "%.5f, %.5f", Arrays.copyOf(args, args.length));
    }
}
